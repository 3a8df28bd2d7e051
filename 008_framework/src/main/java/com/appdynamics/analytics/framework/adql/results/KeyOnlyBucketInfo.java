/*
 * Bucket info made of only a document count and a key. Both the key's text and its typed value are
 * read from the BucketKey on each call.
 */
package com.appdynamics.analytics.framework.adql.results;

public class KeyOnlyBucketInfo implements BucketInfo {
  private final long docCount;
  private final BucketKey bucketKey;

  public KeyOnlyBucketInfo(long docCount, BucketKey bucketKey) {
    this.docCount = docCount;
    this.bucketKey = bucketKey;
  }

  @Override
  public long getDocCount() {
    return this.docCount;
  }

  @Override
  public String getBucketKeyAsString() {
    return bucketKey.getKeyAsString();
  }

  @Override
  public Object getTypedValue() {
    return bucketKey.getTypedKey();
  }
}
