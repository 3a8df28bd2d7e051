/*
 * Converts a log source DTO into the agent's runtime log source configuration. The public entry
 * point picks the branch from the collection type. File sources become tail configurations whose
 * path is split into a directory and a name glob; network sources become syslog configurations,
 * and only TCP is accepted. Both branches build their pipeline through the shared pipeline
 * converter and then apply the same common fields, which require a non-blank source type. Every
 * method is static and no state is shared between calls.
 */
package com.appdynamics.analytics.agent.configurator;

import com.appdynamics.analytics.agent.input.tail.TailLogInputConfiguration;
import com.appdynamics.analytics.agent.source.LogSourceConfiguration;
import com.appdynamics.analytics.agent.source.syslog.SyslogInputConfiguration;
import com.appdynamics.analytics.agent.source.syslog.SyslogSourceConfiguration;
import com.appdynamics.analytics.agent.source.tail.TailLogSourceConfiguration;
import com.appdynamics.analytics.log.shared.agent.configurator.PipelineConfigurationConverter;
import com.appdynamics.analytics.log.shared.dto.FileConfigurationDTO;
import com.appdynamics.analytics.log.shared.dto.LogSourceConfigurationDTO;
import com.appdynamics.analytics.log.shared.dto.SyslogConfigurationDTO;
import com.appdynamics.analytics.log.shared.dynamic.SyslogConfiguration;
import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;
import com.appdynamics.common.io.file.FilePathConfiguration;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class LogSourceConfigurationConverter {
    public static final String WINDOWS_DIRECTORY_SPLIT_CHAR = "\\";
    public static final String DIRECTORY_SPLIT_CHAR = "/";
    public static final String WILDCARD_CHAR = "*";

    public static LogSourceConfiguration getLogSourceConfigurationFromDTO(LogSourceConfigurationDTO logSourceConfigurationDTO) {

        LogSourceConfiguration logSourceConfiguration;
        // Switching on a null enum collection type throws NullPointerException before any case is
        // tried.
        switch (logSourceConfigurationDTO.getCollectionType()) {
            case FILE:
                logSourceConfiguration = getTailLogSourceConfigurationFromDTO(logSourceConfigurationDTO);
                break;
            case NETWORK:
                logSourceConfiguration = getSyslogSourceConfigurationFromDTO(logSourceConfigurationDTO);
                break;
            default:
                // Any collection type other than FILE or NETWORK fails here, naming the offending
                // source in the message.
                throw new IllegalStateException(String.format("Unrecognized log source type field [%s] for log source [%s]",
                        logSourceConfigurationDTO.getCollectionType(), logSourceConfigurationDTO.getSourceName()));
        }

        return logSourceConfiguration;
    }

    /**
     * Builds the file-tailing variant: the path is split by getFilePathConfiguration, and
     * start-at-end, the path grok and the pipeline go on the input configuration.
     */
    private static TailLogSourceConfiguration getTailLogSourceConfigurationFromDTO(LogSourceConfigurationDTO logSourceConfigurationDTO) {
        FileConfigurationDTO fileConfigurationDTO = logSourceConfigurationDTO.getFileConfigurationDTO();
        TailLogSourceConfiguration tailLogSourceConfiguration = new TailLogSourceConfiguration();

        FilePathConfiguration pathConfiguration = getFilePathConfiguration(fileConfigurationDTO);
        tailLogSourceConfiguration.setSourcePath(pathConfiguration);

        TailLogInputConfiguration tailLogInputConfiguration = new TailLogInputConfiguration();
        tailLogInputConfiguration.setStartAtEnd(fileConfigurationDTO.isStartAtEnd());
        tailLogInputConfiguration.setPathExtractedFieldsGrok(fileConfigurationDTO.getPathExtractedFieldsGrok());

        PipelineConfiguration pipelineConfiguration = PipelineConfigurationConverter.getPipelineConfigurationFromDTO(logSourceConfigurationDTO);
        tailLogInputConfiguration.setPipelineConfiguration(pipelineConfiguration);

        tailLogSourceConfiguration.setTailLogInputConfiguration(tailLogInputConfiguration);
        // For file sources the DTO's thread count caps the input pool, whereas the syslog branch
        // puts the same value on the syslog configuration itself.
        tailLogSourceConfiguration.setMaximumInputPoolSize(logSourceConfigurationDTO.getNumThreads());
        tailLogSourceConfiguration.setCollectCompressed(logSourceConfigurationDTO.isCollectCompressed());

        // Common fields are applied last, so a blank source type is rejected only after the
        // type-specific objects have been built.
        setCommonConfigurationFromDTO(tailLogSourceConfiguration, logSourceConfigurationDTO);
        return tailLogSourceConfiguration;
    }

    private static SyslogSourceConfiguration getSyslogSourceConfigurationFromDTO(LogSourceConfigurationDTO logSourceConfigurationDTO) {
        SyslogConfigurationDTO syslogConfigurationDTO = logSourceConfigurationDTO.getSyslogConfigurationDTO();
        SyslogConfiguration syslogConfiguration = getSyslogConfiguration(syslogConfigurationDTO);
        // Set after getSyslogConfiguration returns, because that method only maps port, protocol
        // and charset.
        syslogConfiguration.setNumThreads(logSourceConfigurationDTO.getNumThreads());

        SyslogSourceConfiguration syslogSourceConfiguration = new SyslogSourceConfiguration();
        SyslogInputConfiguration syslogInputConfiguration = new SyslogInputConfiguration();

        PipelineConfiguration pipelineConfiguration = PipelineConfigurationConverter.getPipelineConfigurationFromDTO(logSourceConfigurationDTO);
        syslogInputConfiguration.setPipelineConfiguration(pipelineConfiguration);

        syslogInputConfiguration.setSyslogConfiguration(syslogConfiguration);

        syslogSourceConfiguration.setSyslogInputConfiguration(syslogInputConfiguration);
        setCommonConfigurationFromDTO(syslogSourceConfiguration, logSourceConfigurationDTO);
        return syslogSourceConfiguration;
    }

    @VisibleForTesting
    public static FilePathConfiguration getFilePathConfiguration(FileConfigurationDTO fileConfigurationDTO) {
        FilePathConfiguration pathConfiguration = new FilePathConfiguration();
        String path = fileConfigurationDTO.getPath();
        String prefixPath = path;

        String nameGlob;
        int indexOfWildcard = path.indexOf(WILDCARD_CHAR);
        if (indexOfWildcard >= 0) {
            prefixPath = prefixPath.substring(0, indexOfWildcard);
        }

        // Example: for "/var/log/app*.log" the prefix is "/var/log/app", the last "/" is at index
        // 8, the directory becomes "/var/log" and the name glob becomes "app*.log".
        int endIndex = prefixPath.lastIndexOf(DIRECTORY_SPLIT_CHAR); //stores the final index of the file separator
        if(endIndex == -1){
            // A backslash is looked for only when no forward slash exists in the prefix. For
            // "C:\logs\a.log" the split is at index 7, giving "C:\logs" and "a.log".
            endIndex = prefixPath.lastIndexOf(WINDOWS_DIRECTORY_SPLIT_CHAR);
        }
        if(endIndex == -1){
            // A bare name such as "app.log", or a wildcard before any separator, leaves no
            // directory part and is rejected.
            throw new IllegalArgumentException(String.format("Incorrect path '[%s]' passed.", path));
        }

        // The glob is cut from the full path rather than the prefix, so the wildcard and
        // everything after it are kept.
        nameGlob = path.substring(endIndex + 1);
        pathConfiguration.setPath(path.substring(0,endIndex));
        pathConfiguration.setNameGlob(nameGlob);
        pathConfiguration.setBlacklistGlob(fileConfigurationDTO.getBlacklistGlob());

        return pathConfiguration;
    }

    @VisibleForTesting
    public static SyslogConfiguration getSyslogConfiguration(SyslogConfigurationDTO syslogConfigurationDTO) {
        SyslogConfiguration syslogConfiguration = new SyslogConfiguration();
        syslogConfiguration.setPort(syslogConfigurationDTO.getPort());

        // Only TCP maps through. Any other value, including null, fails the equality check and
        // throws, and the partly filled configuration is discarded.
        if (syslogConfigurationDTO.getProtocol() == SyslogConfigurationDTO.Protocol.TCP) {
            syslogConfiguration.setProtocol(SyslogConfiguration.Protocol.TCP);
        } else {
            throw new IllegalStateException(String.format("Unrecognized Protocol field [%s].", syslogConfigurationDTO.getProtocol()));
        }

        syslogConfiguration.setCharset(syslogConfigurationDTO.getCharset());

        return syslogConfiguration;
    }

    private static void setCommonConfigurationFromDTO(LogSourceConfiguration logSourceConfiguration,
                                                      LogSourceConfigurationDTO logSourceConfigurationDTO) {
        String sourceType = logSourceConfigurationDTO.getSourceType();
        // checkState throws IllegalStateException with the source name substituted into the
        // message when the type is null, empty or whitespace.
        Preconditions.checkState(StringUtils.isNotBlank(sourceType), "Found blank sourceType for log source [%s]",
                                 logSourceConfigurationDTO.getSourceName());
        logSourceConfiguration.setSourceType(logSourceConfigurationDTO.getSourceType());
        logSourceConfiguration.setId(logSourceConfigurationDTO.getLogSourceId());
        logSourceConfiguration.setName(logSourceConfigurationDTO.getSourceName().toString());
        logSourceConfiguration.setEnabled(logSourceConfigurationDTO.isEnabled());
        // The DTO must carry a timestamp configuration; only its duplicate-timestamp flag is
        // copied.
        logSourceConfiguration.setCorrectDuplicateTimestamp(logSourceConfigurationDTO.getTimestampConfiguration()
                                                                                     .isCorrectDuplicateTimestamps());
        logSourceConfiguration.setDisableImportedSourceId(logSourceConfigurationDTO.isDisableImportedSourceId());
        // The imported source id is copied only when present, so a null leaves whatever value the
        // target configuration already holds.
        if (logSourceConfigurationDTO.getImportedFromSourceId() != null) {
            logSourceConfiguration.setImportedFromSourceId(logSourceConfigurationDTO.getImportedFromSourceId());
        }
    }
}
