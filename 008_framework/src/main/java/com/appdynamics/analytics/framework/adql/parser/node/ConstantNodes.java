/*
 * Typed list node that holds only constant references; Nodes supplies the storage and the
 * comma-joined printing.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import java.util.List;

public class ConstantNodes extends Nodes<ConstantReference> {
    public ConstantNodes(List<ConstantReference> nodes) {
        super(nodes);
    }
}
