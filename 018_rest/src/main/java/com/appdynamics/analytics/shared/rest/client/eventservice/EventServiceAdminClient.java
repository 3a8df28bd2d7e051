package com.appdynamics.analytics.shared.rest.client.eventservice;

import com.appdynamics.analytics.client.common.PingableClient;
import com.appdynamics.analytics.shared.rest.dto.compaction.ClusterAndIndices;
import com.appdynamics.analytics.shared.rest.dto.rollover.IndexRetrievalStrategy;
import com.appdynamics.analytics.shared.rest.dto.rollover.RolloverRequest;
import com.appdynamics.analytics.shared.rest.dto.rollover.RolloverResponse;

import java.util.List;

/**
 * Simple client to call end points exposed by EventService. Currently all these end points are admin endpoints
 */
public interface EventServiceAdminClient extends PingableClient {
    /**
     * @param opsAccessKey          Access key for system authorization
     * @param clusterName           Cluster of the index
     * @param indexName             Index name
     * @param rolloverRequest       Rollover request
     * @return Response which contains information about success and failure of rollover for this index
     */
    RolloverResponse rolloverIndex(String opsAccessKey, String clusterName, String indexName, RolloverRequest
            rolloverRequest);


    /**
     * Get list of indices which require compaction in the given cluster
     *
     * @return ClusterAndIndices Object
     */
    ClusterAndIndices getEligibleIndexCompactionIndices(String principalName, String principalKey, String clusterName);

    /**
     * @param principalName  Account name or username
     * @param principalKey   Global account key or password
     * @param clusterName    Cluster of the index
     * @param indexAlias Index name
     */
    void forceCompaction(String principalName, String principalKey, String clusterName, String indexAlias);

    /**
     * @param principalName Account name or username
     * @param principalKey Global account key or password
     * @param clusterName Cluster of the indices
     * @param indexRetrievalStrategy The strategy to use for filtering the index
     * @return List<String> list of indices which can be rolled over
     */
    List<String> getIndicesToRoll(String principalName, String principalKey, String clusterName,
                                         IndexRetrievalStrategy indexRetrievalStrategy);

    /**
     * Marks the asynchronous jobs that stopped running as dead.
     *
     * @param principalName Account name or username
     * @param principalKey Global account key or password
     */
    void markDeadJobs(String principalName, String principalKey);
}
