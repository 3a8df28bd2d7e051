/*
 * Configuration for a file-based log source: a required path, an optional grok pattern applied to
 * the path, exclusion glob patterns and a startAtEnd flag.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.log.shared.validator.NoDuplicateFieldsInRegexString;
import com.appdynamics.analytics.log.shared.validator.RestrictedFieldNotExtractedInRegexString;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.NotEmpty;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(callSuper = false)
public class FileConfigurationDTO extends SourceConfigurationDTO {

    @NotEmpty(message = "The Source File Path is missing")
    String path;
    /**
     * Both validators check the grok pattern string itself.
     */
    @NoDuplicateFieldsInRegexString
    @RestrictedFieldNotExtractedInRegexString
    String pathExtractedFieldsGrok;
    List<String> blacklistGlob;
    boolean startAtEnd;


    /**
     * The generic source value of the base class is the file path.
     */
    @Override
    public String getSource(){
        return getPath();
    }

    @ConstructorProperties({"path", "pathExtractedFieldsGrok", "blacklistGlob", "startAtEnd"})
    public FileConfigurationDTO(String path, String pathExtractedFieldsGrok, List<String> blacklistGlob, boolean startAtEnd) {
        this.path = path;
        this.pathExtractedFieldsGrok = pathExtractedFieldsGrok;
        this.blacklistGlob = blacklistGlob;
        this.startAtEnd = startAtEnd;
    }

}
