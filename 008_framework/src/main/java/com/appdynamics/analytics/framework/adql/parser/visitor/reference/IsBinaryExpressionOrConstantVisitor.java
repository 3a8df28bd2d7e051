package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;

/**
 * Visitor that returns true if and only if the visited node is a binary expression reference or a constant reference.
 */
class IsBinaryExpressionOrConstantVisitor extends DefaultEmptyContextValueReferenceVisitor<Boolean> {

    @Override
    protected Boolean defaultValue() {
        // Every reference other than an expression or a constant falls back to false.
        return false;
    }

    @Override
    public Boolean visitExpressionReference(BinaryExpressionReference binaryExpressionReference) {
        return true;
    }

    @Override
    public Boolean visitConstantReference(ConstantReference constantReference) {
        return true;
    }
}
