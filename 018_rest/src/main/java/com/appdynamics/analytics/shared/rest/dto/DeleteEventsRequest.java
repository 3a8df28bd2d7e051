/*
 * Holds the document IDs for a delete request, starting with an empty list when built without
 * arguments and otherwise keeping whatever list the caller passes in.
 */
package com.appdynamics.analytics.shared.rest.dto;

import com.google.common.collect.Lists;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class DeleteEventsRequest {
    List<String> docIds = Lists.newArrayList();

    /**
     * Maps the single parameter to the docIds property, so tools that read ConstructorProperties
     * can build the object through this constructor.
     */
    @ConstructorProperties("docIds")
    public DeleteEventsRequest(List<String> docIds) {
        this.docIds = docIds;
    }

    public List<String> getDocIds () {
        return docIds;
    }

    public void setDocIds(List<String> docIds) {
        this.docIds = docIds;
    }
}
