package com.appdynamics.analytics.agent.source;

import com.appdynamics.analytics.agent.source.tail.TailLogWatermarkState;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.EqualsAndHashCode;

/**
 * Where a source has got to. The "type" property names the kind in the watermark file.
 */
@EqualsAndHashCode
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(value = TailLogWatermarkState.class, name = "tailLogWatermarkState")})
public abstract class LogWatermarkState {
}
