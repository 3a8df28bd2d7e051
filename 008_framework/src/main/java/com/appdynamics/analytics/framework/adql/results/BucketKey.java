/*
 * Holds a bucket key as raw text together with the field type used to convert it; the text may be
 * null.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.addl.EventFieldType;

import java.beans.ConstructorProperties;

import javax.annotation.Nullable;

public class BucketKey {
  @Nullable
  private final String keyAsString;
  private final EventFieldType eventFieldType;

  public static BucketKey create(String bucketKeyString, EventFieldType eventFieldType) {
    return new BucketKey(bucketKeyString, eventFieldType);
  }

  /**
   * Coerces the text through the field type on every call, and the result is not cached.
   */
  public Object getTypedKey() {
    return eventFieldType.coerceRawType(keyAsString);
  }

  @ConstructorProperties({"keyAsString", "eventFieldType"})
  protected BucketKey(@Nullable String keyAsString, EventFieldType eventFieldType) {
    this.keyAsString = keyAsString;
    this.eventFieldType = eventFieldType;
  }

  @Nullable
  public String getKeyAsString() {
    return keyAsString;
  }
}
