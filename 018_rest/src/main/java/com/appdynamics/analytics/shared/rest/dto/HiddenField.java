/*
 * Names a field and, optionally, when it was hidden; NON_DEFAULT inclusion leaves default-valued
 * properties, such as a null hiddenOnDateTime, out of serialized output.
 */
package com.appdynamics.analytics.shared.rest.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@ToString
@NoArgsConstructor
@Setter
@EqualsAndHashCode
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HiddenField {
    /**
     * Lombok adds a null check to the generated setter for this field, while the explicit
     * constructors below assign it directly.
     */
    @NonNull
    @Getter
    String fieldName;

    @Getter
    String hiddenOnDateTime;

    public HiddenField (String fieldName) {
        this.fieldName = fieldName;
    }

    public HiddenField (String fieldName, String hiddenOnDateTime) {
        this.fieldName = fieldName;
        this.hiddenOnDateTime = hiddenOnDateTime;
    }
}
