/*
 * Builds a tree of aggregation results. Each node carries bucket info with its document count and
 * key, a lookup path, the result fields computed for that bucket, and child buckets that the
 * caller adds. The root comes from newRoot: it keeps only a total count and throws if asked for
 * its bucket info or lookup path. The optional other count stays null until it is set. Lombok
 * generates equality and hash code over every field, including the children.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.adql.LookupPath;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@EqualsAndHashCode
public class AggregationResult {
  @Getter
  private final BucketInfo bucketInfo;
  @Getter
  private final LookupPath lookupPath;
  @Getter
  private final List<ResultField> resultFields = new ArrayList<>();
  /**
   * Children in insertion order. Callers reach them only through getChildBuckets, which hands out
   * a copy.
   */
  private final List<AggregationResult> buckets = new ArrayList<>();

  @Getter
  private Long otherCount;

  /**
   * Only the root subclass uses this constructor, and it leaves bucket info and lookup path null.
   */
  private AggregationResult() {
    bucketInfo = null;
    lookupPath = null;
  }

  public List<AggregationResult> getChildBuckets() {
    List<AggregationResult> result = new ArrayList<>();
    result.addAll(buckets);
    return result;
  }

  /**
   * Create a new bucket aggregation result.
   */
  public AggregationResult(BucketKey bucketKey, long docCount,
      LookupPath lookupPath) {
    this(new KeyOnlyBucketInfo(docCount, bucketKey), lookupPath);
  }

  public AggregationResult(BucketInfo bucketInfo, LookupPath lookupPath) {
    this.bucketInfo = bucketInfo;
    this.lookupPath = lookupPath;
  }

  /**
   * Delegates to the bucket info, so the root must override this method because its bucket info is
   * null.
   */
  public long getDocCount() {
    return bucketInfo.getDocCount();
  }

  public static AggregationResult newRoot(long totalCount) {
    return new RootAggregationResult(totalCount);
  }

  @EqualsAndHashCode(callSuper = true)
  private static class RootAggregationResult extends AggregationResult {
    private final long totalCount;

    @Override
    public long getDocCount() {
      return totalCount;
    }

    @Override
    public LookupPath getLookupPath() {
      throw new IllegalStateException("Aggregation root nodes do not have lookup path");
    }

    @Override
    public BucketInfo getBucketInfo() {
      throw new IllegalStateException("Aggregation root nodes do not have bucket info");
    }

    @ConstructorProperties({"totalCount"})
    public RootAggregationResult(long totalCount) {
      super();
      this.totalCount = totalCount;
    }
  }

  public void addChildBucket(AggregationResult childAggregationResult) {
    buckets.add(childAggregationResult);
  }

  /**
   * Removes the first child that is equal to the argument under the generated equality, or does
   * nothing if no child matches.
   */
  public void removeChildBucket(AggregationResult childAggregationResult) {
    buckets.remove(childAggregationResult);
  }

  public boolean hasOtherCount() {
    return otherCount != null;
  }

  public void addResultField(ResultField resultField) {
    resultFields.add(resultField);
  }

  public boolean hasNoBuckets() {
    return buckets.isEmpty();
  }

  @Override
  public String toString() {
    return "AggregationResult{, bucketInfo=" + bucketInfo + ", buckets=" + buckets + ", resultFields="
        + resultFields + '}';
  }

  public void setOtherCount(Long otherCount) {
    this.otherCount = otherCount;
  }
}
