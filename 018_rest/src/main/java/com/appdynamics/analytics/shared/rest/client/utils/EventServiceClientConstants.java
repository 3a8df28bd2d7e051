/*
 * String constants for the event service REST client: short lowercase or camel-case words, a few
 * with a leading underscore, and versioned media type strings. As fields of an interface they are
 * implicitly public, static and final, so there is no state. Implementing classes, qualified
 * references and static imports all read the same fixed values.
 */
package com.appdynamics.analytics.shared.rest.client.utils;

public interface EventServiceClientConstants {

  public static final String USAGE                        = "usage";

  public static final String DOCUMENTS                    = "documents";

  public static final String DOCUMENT_FRAGMENTS          = "documentFragments";

  public static final String BYTES                        = "bytes";
  
  public static final String DATE                         = "date";

  public static final String START_DATE_TIME              = "startDateTime";

  public static final String END_DATE_TIME                = "endDateTime";

  public static final String HOUR_OF_DAY         = "hourOfDay";

  public static final String MQUERY              = "mquery";

  public static final String QUERY                        = "query";

  public static final String START                        = "start";

  public static final String CHUNK                        = "chunk";

  public static final String END                          = "end";

  /**
   * Same text as PaginationUtils.LIMIT_QUERY_PARAM, and OFFSET below matches OFFSET_QUERY_PARAM.
   * They are separate constants, so editing one leaves the other unchanged.
   */
  public static final String LIMIT                        = "limit";

  public static final String OTHERS                       = "others";

  public static final String EVENT                        = "event";

  public static final String IDPATH                       = "_idPath";

  public static final String MERGE_FIELDS                 = "_mergeFields";

  public static final String HIDDEN_FIELDS                = "hiddenFields";

  public static final String RELEVANT_FIELDS              = "relevantFields";

  public static final String MOVE                         = "move";

  public static final String DELETE                       = "delete";

  public static final String PING                         = "ping";

  public static final String SEARCH                       = "search";

  public static final String MSEARCH                      = "msearch";

  public static final String DELETE_BY_QUERY              = "_deleteByQuery";

  /**
   * The template ends in "v=", so appending a version number gives a complete media type. The
   * three constants below do exactly that: template + "2" yields
   * "application/vnd.appd.events+json;v=2".
   */
  public static final String MEDIA_TYPE_APPLICATION_EVENTS_JSON_VERSION_TEMPLATE = "application/vnd.appd.events+json;v=";

  public static final String MEDIA_TYPE_APPLICATION_EVENTS_JSON_V1 = MEDIA_TYPE_APPLICATION_EVENTS_JSON_VERSION_TEMPLATE + "1";

  public static final String MEDIA_TYPE_APPLICATION_EVENTS_JSON_V2 = MEDIA_TYPE_APPLICATION_EVENTS_JSON_VERSION_TEMPLATE + "2";

  public static final String MEDIA_TYPE_APPLICATION_EVENTS_JSON_V3 = MEDIA_TYPE_APPLICATION_EVENTS_JSON_VERSION_TEMPLATE + "3";

  /**
   * The text and CSV types are written out in full with the version fixed at 1 rather than built
   * from the template, so a change to the template does not reach them.
   */
  public static final String MEDIA_TYPE_APPLICATION_EVENTS_TEXT = "application/vnd.appd.events+text;v=1";

  public static final String MEDIA_TYPE_APPLICATION_EVENTS_CSV  = "application/vnd.appd.events+csv;v=1";

  /**
   * An alias of V2, so changing V2 or the template also changes this value.
   */
  public static final String ANALYTICS_CONTENT_TYPE              = MEDIA_TYPE_APPLICATION_EVENTS_JSON_V2;

  public static final String SCROLLID           = "scrollid";

  public static final String MODE                         = "mode";

  public static final String SIZE                         = "size";

  public static final String OFFSET                       = "offset";

  public static final String CLUSTER                      = "cluster";

  public static final String INDEX                        = "index";

  public static final String ROLLOVER                     = "rollover";

  public static final String INDICES_TO_ROLL = "indicesToRoll";

  public static final String MARK_DEAD_JOBS               = "markDeadJobs";

}
