/*
 * Carries the full setup of one log source: identity and revision, collection type, thread count,
 * nested multi-line, timestamp, file and syslog settings, and lists of field and extraction
 * configurations. Bean Validation annotations check required strings and the thread minimum. They
 * cascade into nested objects through @Valid. Two custom constraints also apply, one on the whole
 * class and one on the extraction list. The two add methods create their list on first use, so
 * callers can build an instance field by field.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.log.shared.validator.FieldsNotDuplicateBetweenConfiguration;
import com.appdynamics.analytics.log.shared.validator.NoDuplicateFieldInRegex;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Min;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.NotEmpty;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
@FieldsNotDuplicateBetweenConfiguration
public class LogSourceConfigurationDTO {

    @NotEmpty(message = "The Log Source ID is missing")
    private String logSourceId;
    /**
     * Package-private with no constraint, so it stays 0 unless set.
     */
    long revisionNumber;

    @NotEmpty(message = "The Source Name is missing")
    private String sourceName;
    private String importedFromSourceId;
    private boolean disableImportedSourceId;
    private LogCollectionType collectionType;
    private boolean enabled;

    @NotEmpty(message = "The Source Type is missing")
    private String sourceType;
    /**
     * The no-arg constructor leaves this at 0, which fails this check until a value of at least 1
     * is set.
     */
    @Min(1)
    private int numThreads;
    private boolean collectCompressed;

    @Valid
    private MultiLineConfiguration multiLineConfiguration;
    @Valid
    private TimestampConfiguration timestampConfiguration;
    @Valid
    private TimestampFilterConfiguration timestampFilterConfiguration;

    @Valid
    private FileConfigurationDTO fileConfigurationDTO;
    @Valid
    private SyslogConfigurationDTO syslogConfigurationDTO;

    @Valid
    private List<FieldConfiguration> fieldConfigurations;
    @Valid
    @NoDuplicateFieldInRegex
    private List<FieldExtractionConfiguration> extractionConfigurations;

    public void addFieldConfiguration(FieldConfiguration config) {
        // The list is created on first add because the no-arg constructor leaves it null.
        if (this.fieldConfigurations == null) {
            this.fieldConfigurations = new ArrayList<>();
        }
        fieldConfigurations.add(config);
    }

    public void addExtractionConfiguration(FieldExtractionConfiguration config) {
        if (this.extractionConfigurations == null) {
            this.extractionConfigurations = new ArrayList<>();
        }
        extractionConfigurations.add(config);
    }
}
