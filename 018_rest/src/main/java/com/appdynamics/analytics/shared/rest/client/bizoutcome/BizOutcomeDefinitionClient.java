package com.appdynamics.analytics.shared.rest.client.bizoutcome;

import com.appdynamics.analytics.client.common.PingableClient;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Definition;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.DefinitionSummary;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.audit.AuditRecord;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.EventDetailFlowMap;
import com.appdynamics.analytics.shared.rest.dto.rbac.AggregateEventTypeInfo;

import java.util.List;

/**
 * Client for business outcome definitions. Every call takes the global account name and access
 * key. Unlike ApiKeyStoreClient, no method declares a checked exception. A definition is addressed
 * by the string ID returned from registerDefinition or the draft-creating methods. Drafts have
 * their own create and update calls, separate from registering and updating a definition; the
 * "valid" draft variants take the same arguments but differ in server-side processing.
 * getDefinitionSummaries takes start and end times in milliseconds. enableDefinition and
 * userDisableDefinition also take the lastModifiedDate the caller holds for the definition. Only
 * updateDefinition and enableDefinition return an AuditRecord; unregister, disable and draft
 * updates return nothing.
 */
public interface BizOutcomeDefinitionClient extends PingableClient {

    /**
     * Creates a new business outcome snapshot definition
     * @param globalAccName the name of the global account
     * @param accessKey the access key
     * @param definition the new snapshot definition to be defined
     * @return the ID of the newly defined definition
     */
    String registerDefinition(String globalAccName, String accessKey, Definition definition);

    /**
     * Find a specific business outcom definition
     * @param globalAccName the name of the global account
     * @param accessKey the access key
     * @param definitionId the ID of the definition to be retrieved
     * @return the business outcome definition
     */
    Definition getDefinition(String globalAccName, String accessKey, String definitionId);

    /**
     * Get a collection of all business outcome definitions available within the provided timeframe
     * @param globalAccName the name of the global account
     * @param accessKey the access key
     * @param startTime the start time for the timeframe in milliseconds
     * @param endTime the end time for the timeframe in milliseconds
     * @return the business outcome definitions as summaries
     */
    List<DefinitionSummary> getDefinitionSummaries(String globalAccName, String accessKey, long startTime, long endTime);

    /**
     * Gets a mapping of a business outcome, represented by an event ID, and the
     * definition that the outcome was gathered from.
     * @param globalAccName the name of the global account
     * @param accessKey the access key
     * @param defId the definition ID
     * @param eventId the event ID, which is the output of a definition
     * @return the mapping of a business outcome to the definition
     */
    EventDetailFlowMap getEventFlowMap(String globalAccName, String accessKey, String defId, String eventId);

    /**
     * Updates the given business outcome definition
     * @param globalAccName the name of the global account
     * @param accessKey the access key
     * @param definitionId the ID of the definition to be updated
     * @param definition the definition being updated
     * @return the audit record of this update
     */
    AuditRecord updateDefinition(String globalAccName, String accessKey, String definitionId, Definition definition);

    /**
     * Deletes the given business outcome definition
     * @param globalAccName the name of the global account
     * @param accessKey the access key
     * @param definitionId the ID of the definitio to be deleted
     */
    void unregisterDefinition(String globalAccName, String accessKey, String definitionId);

    /**
     * Enable a definition by validating its event type with the servers
     * @param globalAccName name of the global account
     * @param accessKey access key
     * @param definitionId id of the definition
     * @param lastModifiedDate last modified date sent from UI in this client format
     * @return the audit record about the definition enablement
     */
    AuditRecord enableDefinition(String globalAccName, String accessKey, String definitionId, long lastModifiedDate);

    /**
     * Disable a definition that was enabled by the user and is not blocked by policies
     * @param globalAccName name of the global account
     * @param accessKey access key
     * @param definitionId id of the definition
     * @param lastModifiedDate last modified date sent from UI in this client format
     */
    void userDisableDefinition(String globalAccName, String accessKey, String definitionId, long lastModifiedDate);

    /**
     * Creates a draft of the given business outcome definition on the server side
     * @param globalAccName the name of the global account
     * @param accessKey the access key
     * @param definition the definition to be drafted
     * @return the ID of the definition being drafted
     */
    String createDefinitionDraft(String globalAccName, String accessKey, Definition definition);

    /**
     * Updates a draft of the given business outcome definition on the server side
     * @param globalAccName the name of the global account
     * @param accessKey the access key
     * @param definitionId the ID of the definition to be updated
     * @param definition the definition being updated
     */
    void updateDefinitionDraft(String globalAccName, String accessKey, String definitionId, Definition definition);

    /**
     * Same as createDefinitionDraft but performs some changes during the creation of the definition on the server-side.
     */
    String createValidDefinitionDraft(String globalAccName, String accessKey, Definition definition);

    /**
     * Same as updateDefinitionDraft but performs some changes during the update of the definition on the server-side.
     */
    void updateValidDefinitionDraft(String globalAccName, String accessKey, String definitionId, Definition definition);

    /**
     * Determines if business outcomes are enabled in the current environment.
     * @param globalAccName the name of the global account
     * @param accessKey the access key
     * @return true if business outcomes are enabled; else, false.
     */
    boolean isEnabled(String globalAccName, String accessKey);

    /**
     * Gets the (system or custom) event types that are associated with the
     * business outcome feature.
     * @param globalAccName the name of the global account
     * @param accessKey the access key
     * @return a collection of businss outcome event types.
     */
    List<String> getBizOutcomeEventTypes(String globalAccName, String accessKey);

    /**
     * Get info about event types used in a definition
     * @param globalAccName the name of the global account
     * @param accessKey the access key
     * @param definitionId id of the definition
     * @return info about event types
     */
    AggregateEventTypeInfo findEventTypesInDefinition(String globalAccName, String accessKey, String definitionId);
}
