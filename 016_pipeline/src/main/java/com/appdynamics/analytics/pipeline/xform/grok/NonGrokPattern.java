package com.appdynamics.analytics.pipeline.xform.grok;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A field extraction pattern of a source type that is given as a plain regex: each named group
 * (?&lt;field&gt;...) is extracted as that field.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NonGrokPattern {

    private String pattern;
}
