/*
 * Names the fields to remove; the list is marked @NotNull for validation.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FieldRemovalStageConfiguration {

    @NotNull
    private List<String> fields;
}
