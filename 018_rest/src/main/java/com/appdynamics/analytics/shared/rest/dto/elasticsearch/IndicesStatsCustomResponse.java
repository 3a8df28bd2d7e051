/*
 * Immutable summary of one index as read from JSON: its name, status and health strings, primary
 * and replica counts, document and deleted-document counts, and two byte sizes. Jackson fills it
 * through the annotated constructor and ignores unknown properties, while Lombok's @Value supplies
 * the getters, equals, hashCode and toString.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Value;

import java.beans.ConstructorProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Value
public class IndicesStatsCustomResponse {
    String indexName;
    String status;
    String health;
    int primary;
    int replica;
    long docCount;
    long docDeleted;
    long storeSizeInBytes;
    long primaryStoreSizeInBytes;

    /**
     * Empty instance with null strings and zero numbers, so code reading it must handle a null
     * indexName, status or health.
     */
    public IndicesStatsCustomResponse(){
        indexName=null;
        status=null;
        health=null;
        primary=0;
        replica=0;
        docCount=0;
        docDeleted=0;
        storeSizeInBytes=0;
        primaryStoreSizeInBytes=0;

    }

    /**
     * Jackson matches each JSON property name to the parameter in the same position, so adding or
     * reordering a field means changing this list and the parameters together, or values will land
     * in the wrong fields.
     */
    @ConstructorProperties({"indexName", "status", "health", "primary", "replica", "docCount", "docDeleted",
            "storeSizeInBytes", "primaryStoreSizeInBytes"})
    public IndicesStatsCustomResponse(String indexName,
                                      String status,
                                      String health,
                                      int primary,
                                      int replica,
                                      long docCount,
                                      long docDeleted,
                                      long  storeSizeInBytes,
                                      long primaryStoreSizeInBytes) {

        this.indexName = indexName;
        this.status = status;
        this.health = health;
        this.primary = primary;
        this.replica = replica;
        this.docCount = docCount;
        this.docDeleted = docDeleted;
        this.storeSizeInBytes = storeSizeInBytes;
        this.primaryStoreSizeInBytes = primaryStoreSizeInBytes;
    }
}
