/*
 * Request to move documents to another event type, carrying the document IDs and a map passed
 * along as transform data; docIds starts as an empty list.
 */
package com.appdynamics.analytics.shared.rest.dto;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * toString leaves out docIds, so its output does not grow with the ID list, while equals and
 * hashCode still compare it.
 */
@EqualsAndHashCode
@ToString(exclude = "docIds")
public class MoveEventsRequest {
    @Getter
    String targetEventType;

    @Getter
    List<String> docIds = Lists.newArrayList();

    @Getter
    Map<String, Object> transformMap;

    public void setTargetEventType(String targetEventType) {
        this.targetEventType = targetEventType;
    }

    public void setDocIds(List<String> docIds) {
        this.docIds = docIds;
    }

    public void setTransformMap(Map<String, Object> transformMap) {
        this.transformMap = transformMap;
    }
}
