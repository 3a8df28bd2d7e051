package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression.Operator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One condition of a milestone's source: lhs field, operator and rhs value of type rhsType.
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Filter {
    private String lhs;
    private Operator operator;
    private String rhs;
    private String rhsType;
}
