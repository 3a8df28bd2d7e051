package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.log.shared.validator.FieldNotRestricted;
import com.appdynamics.common.util.type.ValueType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * A field that a configuration extracts, with the type its value is read as.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class LogField {
    @NotEmpty(message = "The field name is missing")
    @FieldNotRestricted
    private String fieldName;
    private ValueType type = ValueType.STRING;
}
