/*
 * Holds the sync settings an agent receives: global disable flags, sync interval bounds, a health
 * error threshold and a config hash, alongside a list of log source configurations. Two helpers
 * derive views of that list, a map keyed by log source id and a sorted set of imported source ids
 * that enabled configurations ask to disable permanently. Both helpers return an empty result when
 * the list is null.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nullable;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentSourceConfiguration {

    boolean disableAllSources;
    boolean disableAllLocalSources;
    long configSyncIntervalMillis;
    long configSyncIntervalMinMillis;
    long configSyncIntervalMaxMillis;
    double healthErrorThreshold;
    long lscConfigHash;

    /**
     * May be null, for example when the JSON omits it; both helper methods check for null before
     * iterating.
     */
    @Nullable List<LogSourceConfigurationDTO> logSourceConfigurationDTOs;

    public AgentSourceConfiguration() {
    }

    public AgentSourceConfiguration(boolean disableAllSources, boolean disableAllLocalSources,
                                    long configSyncIntervalMillis,  long configSyncIntervalMinMillis,
                                    long configSyncIntervalMaxMillis,
                                    double healthErrorThreshold, long lscConfigHash,
                                    List<LogSourceConfigurationDTO> logSourceConfigurationDTOs) {
        this.disableAllSources = disableAllSources;
        this.disableAllLocalSources = disableAllLocalSources;
        this.configSyncIntervalMillis = configSyncIntervalMillis;
        this.configSyncIntervalMinMillis = configSyncIntervalMinMillis;
        this.configSyncIntervalMaxMillis = configSyncIntervalMaxMillis;
        this.healthErrorThreshold = healthErrorThreshold;
        this.lscConfigHash = lscConfigHash;
        this.logSourceConfigurationDTOs = logSourceConfigurationDTOs;
    }

    /**
     * Duplicate ids keep only the last entry because HashMap.put overwrites; two DTOs with id "a"
     * leave just the second one in the map.
     */
    public Map<String, LogSourceConfigurationDTO> toLogSourceConfigurationMap() {
        Map<String, LogSourceConfigurationDTO> map = new HashMap<>();
        if (logSourceConfigurationDTOs == null) {
            return map;
        }
        for (LogSourceConfigurationDTO sourceDTO : this.getLogSourceConfigurationDTOs()) {
            map.put(sourceDTO.getLogSourceId(), sourceDTO);
        }
        return map;
    }

    public Set<String> getPermanentDisabledConfigs() {
        Set<String> permanentlyDisabledConfigs = new TreeSet<>();
        if (logSourceConfigurationDTOs != null) {
            for (LogSourceConfigurationDTO dto : this.getLogSourceConfigurationDTOs()) {
                // An id is collected only when the DTO is enabled, sets disableImportedSourceId
                // and names a non-null import source; the TreeSet keeps the ids sorted and drops
                // repeats.
                if (dto.isEnabled() && dto.isDisableImportedSourceId() && dto.getImportedFromSourceId()!= null) {
                    permanentlyDisabledConfigs.add(dto.getImportedFromSourceId());
                }
            }
        }
        return permanentlyDisabledConfigs;
    }


}
