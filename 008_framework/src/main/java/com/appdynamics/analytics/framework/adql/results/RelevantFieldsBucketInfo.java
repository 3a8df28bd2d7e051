/*
 * Bucket info that stores, beyond the key and document count, a score, foreground and background
 * probabilities, and subset and superset document frequencies. The key is always typed as a
 * string. Instances come from the constructor or from the Builder, and getTypedValue exposes every
 * stored number as one positional list.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class RelevantFieldsBucketInfo extends KeyOnlyBucketInfo {
    private final long score;
    private final double foregroundProbability;
    private final double backgroundProbability;
    private final long subsetDf;
    private final long supersetDf;

    public RelevantFieldsBucketInfo(long docCount, String bucketKey, long score, double foregroundProbability, double backgroundProbability, long subsetDf, long supersetDf) {
        // Fixes the key type to STRING, so the typed key is the raw text coerced as a string
        // field.
        super(docCount, new BucketKey(bucketKey, EventFieldType.STRING));
        this.score = score;
        this.foregroundProbability = foregroundProbability;
        this.backgroundProbability = backgroundProbability;
        this.subsetDf = subsetDf;
        this.supersetDf = supersetDf;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public List<Object> getTypedValue() {
        return ImmutableList.of(
                getBucketKeyAsString(),
                score,
                getDocCount(),
                foregroundProbability,
                backgroundProbability,
                subsetDf,
                supersetDf
        );
    }

    @Override
    public String toString() {
        // Leaves out the key and the document count.
        return "RelevantFieldsBucketInfo(score=" + score + ", foregroundProbability=" + foregroundProbability + ", backgroundProbability=" + backgroundProbability + ", subsetDf=" + subsetDf + ", supersetDf=" + supersetDf + ")";
    }

    /**
     * Setters can be called in any order. Fields that are never set stay 0, 0.0 or a null key, and
     * getTypedValue later rejects a null key.
     */
    public static class Builder {
        private String key;
        private long score;
        private long docCount;
        private double foregroundProbability;
        private double backgroundProbability;
        private long subsetDf;
        private long supersetDf;

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setScore(long score) {
            this.score = score;
            return this;
        }

        public Builder setDocCount(long docCount) {
            this.docCount = docCount;
            return this;
        }

        public Builder setForegroundProbability(double foregroundProbability) {
            this.foregroundProbability = foregroundProbability;
            return this;
        }

        public Builder setBackgroundProbability(double backgroundProbability) {
            this.backgroundProbability = backgroundProbability;
            return this;
        }

        public Builder setSubsetDf(long subsetDf) {
            this.subsetDf = subsetDf;
            return this;
        }

        public Builder setSupersetDf(long supersetDf) {
            this.supersetDf = supersetDf;
            return this;
        }

        public RelevantFieldsBucketInfo build() {
            return new RelevantFieldsBucketInfo(docCount, key, score, foregroundProbability, backgroundProbability, subsetDf, supersetDf);
        }
    }
}
