/*
 * Holds a field name and its alias; Lombok supplies accessors, equality and both constructors.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Renames field to alias.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FieldRenameConfiguration {

    private String field;

    private String alias;
}
