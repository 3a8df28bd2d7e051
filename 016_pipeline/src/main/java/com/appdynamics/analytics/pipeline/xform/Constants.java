/*
 * Shared names and limits for the transform stages: event field keys, stage URIs and property
 * names, masking type names, a time threshold and size caps. RESERVED_FIELDS lists the lowercased
 * forms of six of these names: message, timestamp, pickupTimestamp, host, source and sourceType.
 * Lowercasing with Locale.ROOT keeps the list the same whatever the default locale is.
 */
package com.appdynamics.analytics.pipeline.xform;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Locale;

public interface Constants {
  /* Directory with built-in Grok expressions */
  String DIR_NAME_GROK = "grok";
  /**
   * Glob for the pattern files in the directory named above.
   */
  String FILE_GLOB_GROK = "**.grok";
  String VAR_PIPELINE_ID = "pipeline.id";
  String VAR_DATE_TIME = "calendar.now.utc";
  String FIELD_MESSAGE = "message"; // message field actually contains unfrmatted log
  String FIELD_PICKUP_TIMESTAMP = "pickupTimestamp";
  String FIELD_EVENT_TIMESTAMP = "eventTimestamp";
  String TIMESTAMP = "timestamp";
  String FIELD_REQUEST_GUID = "requestGUID";
  String COLLECT_LAST_N_HOURS = "collectLastNHours";
  /**
   * "add-field" stage property names
   */
  String ADD_FIELD_STAGE_URI = "xform:field:add";
  /**
   * These property names double as event field names, which is why host and sourceType also appear
   * in RESERVED_FIELDS.
   */
  String ADD_FIELD_STAGE_HOST_PROP = "host";
  String ADD_FIELD_STAGE_SOURCE_TYPE_PROP = "sourceType";
  String SOURCE_PROP = "source";
  /**
   * "grok" stage and property names
   */
  String GROK_STAGE_URI = "xform:grok";
  /**
   * Lives beside the grok URI but names a separate timestamp filter stage.
   */
  String TIMESTAMP_FILTER_URI = "xform:timestampFilter";
  String GROK_STAGE_PATTERNS_PROP = "patterns";
  String GROK_STAGE_NON_GROK_PATTERNS_PROP = "nonGrokPatterns";

  /**
   * Masking type string values
   */
  String REPEAT_STRING = "REPEAT";
  String REPLACE_STRING = "REPLACE";

  String APP_NAME = "appName";
  String NODE_NAME = "nodeName";
  String TIER_NAME = "tierName";

  /**
   * Pre-defined timestamp constants
   */
  long DEFAULT_START_AT_END_CREATION_THRESHOLD_MILLIS = 5L * 60 * 1000L;  /* 5 minutes */

  /**
   * Constants for extracted fields.
   */
  int MAX_LOGLINE_SIZE = 32000;
  /**
   * Character caps on extracted values and on whole log lines, plus a cap on the number of fields.
   */
  int MAX_EXTRACTED_VALUE_SIZE = 4000;
  int MAX_FIELDS = 255;
  String LINE_END_CHARACTER = "...";

  /**
   * Reserved fields
   */
  List<String> RESERVED_FIELDS = ImmutableList.of(
      FIELD_MESSAGE.toLowerCase(Locale.ROOT),
      TIMESTAMP.toLowerCase(Locale.ROOT),
      FIELD_PICKUP_TIMESTAMP.toLowerCase(Locale.ROOT),
      ADD_FIELD_STAGE_HOST_PROP.toLowerCase(Locale.ROOT),
      SOURCE_PROP.toLowerCase(Locale.ROOT),
      ADD_FIELD_STAGE_SOURCE_TYPE_PROP.toLowerCase(Locale.ROOT));
}
