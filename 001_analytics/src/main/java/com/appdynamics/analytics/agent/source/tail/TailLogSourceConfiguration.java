package com.appdynamics.analytics.agent.source.tail;

import com.appdynamics.analytics.agent.input.tail.TailLogInputConfiguration;
import com.appdynamics.analytics.agent.source.LogSourceConfiguration;
import com.appdynamics.common.io.file.FilePathConfiguration;
import com.appdynamics.common.util.datetime.TimeUnitConfiguration;

import java.util.concurrent.TimeUnit;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Files to tail: the directory and globs, how often the directory is scanned (and fully rescanned), how
 * each file is read, how many files are read at once and whether gzip files are read too.
 */
@Getter
@Setter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class TailLogSourceConfiguration extends LogSourceConfiguration {

    @Valid
    @NotNull
    FilePathConfiguration sourcePath;

    @Valid
    @NotNull
    TimeUnitConfiguration directoryPollingInterval = new TimeUnitConfiguration(2, TimeUnit.SECONDS);

    @Valid
    @NotNull
    TimeUnitConfiguration hardDirectoryPollingInterval = new TimeUnitConfiguration(2, TimeUnit.MINUTES);

    @Valid
    @NotNull
    TailLogInputConfiguration tailLogInputConfiguration;

    @Min(1)
    int maximumInputPoolSize = 10;

    boolean collectCompressed;
}
