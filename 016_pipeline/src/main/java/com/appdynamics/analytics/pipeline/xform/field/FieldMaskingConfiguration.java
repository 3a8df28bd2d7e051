/*
 * Settings for masking one field. maskType selects REPEAT or REPLACE, replaceString is the mask
 * text, and startIndex..endIndex is a 1-based inclusive character range used by REPEAT.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class FieldMaskingConfiguration {

  MaskingType maskType;

  String field;

  String replaceString = "*";

  @Min(value = 1)
  int startIndex = 1;

  @Max(value = Integer.MAX_VALUE)
  int endIndex = 1;

}
