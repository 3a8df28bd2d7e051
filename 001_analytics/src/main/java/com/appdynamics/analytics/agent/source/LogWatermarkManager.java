/*
 * Saves per-source log watermarks to a JSON file under a configured directory and reads them back,
 * falling back first to a backup copy and then to an older list-shaped format. start creates the
 * directory and submits a background runnable. While the manager runs, that runnable copies the
 * current file to the backup, rewrites the main file from the live log sources, then sleeps the
 * configured interval. stop cancels that task, waiting up to 30 seconds, and then does one final
 * save. Two flags record whether loading and the last save worked, and the health check reports
 * them along with whether the background task is active.
 */
package com.appdynamics.analytics.agent.source;

import com.appdynamics.analytics.agent.base.LogBase;
import com.appdynamics.analytics.agent.source.tail.LogSourceState;
import com.appdynamics.analytics.shared.rest.dto.validation.Reader;
import com.appdynamics.common.util.concurrent.ConcurrencyHelper;
import com.appdynamics.common.util.concurrent.ExitTrackableFutureTask;
import com.codahale.metrics.health.HealthCheck;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogWatermarkManager extends LogBase {
  private static final Logger log = LoggerFactory.getLogger(LogWatermarkManager.class);
  public static final String WATERMARKS_BASE_FILENAME = "watermarks.json";

  private final JsonFactory jsonFactory;
  private final ObjectMapper objectMapper;
  private final String watermarkPath;
  @VisibleForTesting
  private final File watermarksFile;
  @VisibleForTesting
  private final File watermarksBackupFile;
  /**
   * Set true when the main file cannot be read and reset to false once the backup loads, so it
   * ends true only when both files fail.
   */
  private boolean failedToLoadWatermark;
  /**
   * Only the main-file write in recordUpdatedWatermark changes this flag; a failed backup copy
   * leaves it untouched.
   */
  private boolean failedToSaveWatermark;

  @VisibleForTesting
  private volatile ExitTrackableFutureTask<?> persistWatermarkTrackingFutureTask;
  private volatile PersistWatermarkRunnable persistWatermarkRunnable;
  private final LogSources logSources;
  private final Long watermarkPersistIntervalMillis;

  public LogWatermarkManager(LogSources logSources,
                             LogComponentFactory logComponentFactory,
                             ExecutorService executorService,
                             String watermarkPath,
                             Long watermarkPersistIntervalMillis) {
    super("Watermark Manager", logComponentFactory, executorService);
    this.logSources = logSources;
    this.watermarkPath = watermarkPath;
    this.watermarkPersistIntervalMillis = watermarkPersistIntervalMillis;

    jsonFactory = new JsonFactory();
    objectMapper = Reader.DEFAULT_JSON_MAPPER;

    watermarksFile = new File(watermarkPath, WATERMARKS_BASE_FILENAME);
    // The backup sits beside the main file with ".backup" appended, e.g. dir/watermarks.json
    // becomes dir/watermarks.json.backup.
    watermarksBackupFile = new File(String.format("%s.backup", watermarksFile));
    failedToLoadWatermark = false;
  }

  @Override
  public synchronized void start() {
    // The running guard makes a repeated start a no-op, so a second persisting runnable is never
    // submitted.
    if (!isRunning()) {
      super.start();

      ensureWatermarksPathExists();
      startWriteWatermarkThread();
    }
  }

  @Override
  public synchronized void stop() {
    if (isRunning()) {
      super.stop();

      // The background task is cancelled before the final save so the two writers never touch the
      // watermark files at the same time.
      stopWriteWatermarkThread();
      //final update to the watermark on disk.
      persistWatermarkRunnable.recordUpdatedWatermark();
    }
  }

  @Override
  public HealthCheck.Result check() {
    StringBuilder sb = new StringBuilder();
    sb.append("load watermarks: ");
    sb.append(failedToLoadWatermark ? "failed" : "succeeded");

    sb.append(", last save watermarks: ");
    sb.append(failedToSaveWatermark ? "failed" : "succeeded");

    // The manager counts as idle if no task exists, the task has finished, or the manager is
    // stopped. It is healthy only when not idle and the last save worked. For example, a running
    // task with a failed save gives "load watermarks: succeeded, last save watermarks: failed,
    // running" and is unhealthy.
    boolean isIdle = persistWatermarkTrackingFutureTask == null
        || persistWatermarkTrackingFutureTask.isDone()
        || !isRunning();

    sb.append(isIdle ? ", idle" : ", running");
    if (!isIdle && !failedToSaveWatermark) {
      return HealthCheck.Result.healthy(sb.toString());
    }
    return HealthCheck.Result.unhealthy(sb.toString());
  }

  public LogSourceWatermarkConfiguration loadWatermarks() {

    //having the ability to interpret two state files makes upgrading easier
    //as the first level of the state files moved from a collection to a single object.
    LogSourceWatermarkConfiguration sourceWatermarkConfiguration = new LogSourceWatermarkConfiguration();
    // The main file is tried first, then the backup. If both fail, the empty configuration created
    // above is returned.
    try {
      sourceWatermarkConfiguration = loadWatermarksFromFile(watermarksFile);
      failedToLoadWatermark = false;
    } catch (Exception except) {
      failedToLoadWatermark = true;
      String message = String.format(
          "Failed to load source watermarks [%s] with error [%s].  Trying backup file next [%s]",
          watermarksFile,
          except.getMessage(),
          watermarksBackupFile
      );

      logErrorIfNotFileNotFound(except, message);
      try {
        sourceWatermarkConfiguration = loadWatermarksFromFile(watermarksBackupFile);
        failedToLoadWatermark = false;
      } catch (Exception innerExcept) {
        message = String.format(
            "Failed to load backup source watermarks [%s] with error [%s].  This is probably the first run.",
            watermarksBackupFile,
            innerExcept.getMessage()
        );
        logErrorIfNotFileNotFound(innerExcept, message);
      }
    }

    return sourceWatermarkConfiguration;
  }

  /**
   * A missing file is expected on a first run and is logged at info without a stack trace; any
   * other error is logged with its exception.
   */
  void logErrorIfNotFileNotFound(Exception except, String message) {
    if (except instanceof FileNotFoundException) {
      log.info(message);
    } else {
      log.error(message, except);
    }
  }

  @VisibleForTesting
  public LogSourceWatermarkConfiguration loadWatermarksFromFile(File sourceStatesFile) throws IOException {
    LogSourceWatermarkConfiguration sourceWatermarkConfiguration;
    try {
      // Any failure here, a missing file included, falls through to the legacy reader, so the
      // exception callers see comes from that second attempt.
      sourceWatermarkConfiguration = objectMapper.readValue(sourceStatesFile, LogSourceWatermarkConfiguration.class);
    } catch (Exception e) {
      // this may be the older version of the file
      // which is a list of log sources instead of a LogSourceWatermarkConfiguration
      sourceWatermarkConfiguration = loadLegacyWatermarksFile(sourceStatesFile);
    }

    return sourceWatermarkConfiguration;
  }

  private LogSourceWatermarkConfiguration loadLegacyWatermarksFile(File sourceStatesFile) throws IOException {
    try (JsonParser jsonParser = jsonFactory.createParser(sourceStatesFile)) {
      // Each element read is a LogSourceState pairing a source configuration with its watermark
      // state.
      MappingIterator iterator = objectMapper.readValues(jsonParser, LogSourceState.class);

      // Create a set of default disabled source IDs from the importedFromSourceId
      // recorded in these persisted states.
      Set<String> permanentlyDisabled = new TreeSet<String>();
      List<LogSourceState> sourceStates = Lists.newArrayList();
      while (iterator.hasNext()) {
        LogSourceState sourceState = (LogSourceState) iterator.next();
        sourceStates.add(sourceState);
        LogSourceConfiguration state = sourceState.getLogSourceConfiguration();
        String jobFileId = state.getImportedFromSourceId();
        // Example: a state whose importedFromSourceId is "x" and whose disable flag is true adds
        // "x". The TreeSet keeps the ids sorted and drops duplicates.
        if (jobFileId != null && state.isDisableImportedSourceId()) {
          permanentlyDisabled.add(jobFileId);
        }
      }

      // The legacy format carries no global disable settings, so both flags default to false.
      return new LogSourceWatermarkConfiguration(false, false, permanentlyDisabled, sourceStates);
    }
  }

  public void saveWatermarks(File sourceStatesFile) throws IOException {
    ImmutableList.Builder sourceStatesBuilder = ImmutableList.builder();
    // A snapshot of the current sources and their disable settings is taken here and written in
    // the new single-object format.
    Set<String> permanentlyDisabledConfigs = logSources.getConfiguration().getForcedDisabledSourceIds();
    for (LogSource source : logSources.getAllLogSources()) {
      LogSourceState sourceState = new LogSourceState(source.getConfiguration(), source.getWatermarkState());
      sourceStatesBuilder.add(sourceState);
    }
    LogSourceWatermarkConfiguration sourceWatermarkConfiguration =
        new LogSourceWatermarkConfiguration(
            logSources.getConfiguration().isDisableAllLocalSources(),
            logSources.getConfiguration().isDisableAllSources(),
            permanentlyDisabledConfigs,
            sourceStatesBuilder.build()
        );
    saveWatermarks(sourceStatesFile, sourceWatermarkConfiguration);
  }

  public void saveWatermarks(File sourceStatesFile, LogSourceWatermarkConfiguration sourceWatermarkConfiguration) throws IOException {
    JsonGenerator jsonGenerator = null;
    try {
      // Writing to the file replaces its contents in place. The backup copy made just before this
      // in recordUpdatedWatermark is what lets loadWatermarks recover if the write is cut short.
      jsonGenerator = jsonFactory.createGenerator(sourceStatesFile, JsonEncoding.UTF8);
      objectMapper.writerWithDefaultPrettyPrinter().writeValue(jsonGenerator, sourceWatermarkConfiguration);
      jsonGenerator.flush();
    } finally {
      if (jsonGenerator != null) {
        jsonGenerator.close();
      }
    }
  }

  private void ensureWatermarksPathExists() {
    File sourcePath = new File(watermarkPath);
    if (!sourcePath.exists()) {
      try {
        // mkdir creates only the last path segment. If parent directories are missing, the failure
        // is only logged, and later saves then fail and set failedToSaveWatermark.
        if (!sourcePath.mkdir()) {
          log.error("Failed to create path [{}]", sourcePath.getAbsolutePath());
        }
      } catch (Exception except) {
        log.error("Failed to create path [{}] because [{}]", sourcePath.getAbsolutePath(), except.getMessage());
      }
    }
  }

  /**
   * Runs one persist pass per loop. stop also calls it directly for the final write.
   */
  class PersistWatermarkRunnable implements Runnable {
    void recordUpdatedWatermark() {
      try {
        ensureWatermarksPathExists();

        // The previous main file is copied to the backup before the main file is overwritten, so
        // the backup always holds the last completed pass.
        Files.copy(
            Paths.get(watermarksFile.getAbsolutePath()),
            Paths.get(watermarksBackupFile.getAbsolutePath()),
            StandardCopyOption.REPLACE_EXISTING
        );
      } catch (FileNotFoundException | NoSuchFileException e) {
        // this is OK.  Likely caused by the Main watermarks file not existing on first load
      } catch (IOException except) {
        log.error(String.format(
            "Failed to write sources watermark backup file [%s]... not backing up watermarks!!",
            watermarksBackupFile.getAbsolutePath()),
            except
        );
      }

      try {
        saveWatermarks(watermarksFile);
        failedToSaveWatermark = false;
      } catch (IOException except) {
        failedToSaveWatermark = true;
        log.error(String.format(
            "Failed to write sources watermark [%s] state successfully... not tracking watermarks!!",
            watermarksFile.getAbsolutePath()),
            except
        );
      }
    }

    @Override
    public void run() {
      // The loop exits once the manager stops running, after finishing the current pass and sleep.
      while (isRunning()) {
        recordUpdatedWatermark();
        sleepWhileRunning(getWatermarkPersistIntervalMillis());
      }
    }
  }

  @VisibleForTesting
  void startWriteWatermarkThread() {
    persistWatermarkRunnable = new PersistWatermarkRunnable();
    // The task wraps the runnable with a null result. Keeping the reference lets check and
    // stopWriteWatermarkThread see whether it has exited.
    persistWatermarkTrackingFutureTask = new ExitTrackableFutureTask(persistWatermarkRunnable, null);
    executorService.submit(persistWatermarkTrackingFutureTask);
  }

  @VisibleForTesting
  void stopWriteWatermarkThread() {
    if (persistWatermarkTrackingFutureTask != null) {
      try {
        // The helper waits up to 30000 ms for the task to exit. On timeout, the task keeps running
        // unsupervised.
        boolean success = ConcurrencyHelper.cancelWithWaitOnExit(persistWatermarkTrackingFutureTask, TimeUnit.SECONDS.toMillis(30));
        if (!success) {
          log.error("Watermark persistence runnable failed to exit after [{}] seconds.  The task is being orphaned.", 30L);
        }
      } finally {
        // The reference is cleared even if cancellation throws, so check reports idle afterwards.
        persistWatermarkTrackingFutureTask = null;
      }
    }
  }

  public File getWatermarksFile() {
    return watermarksFile;
  }
  public File getWatermarksBackupFile() {
    return watermarksBackupFile;
  }
  public ExitTrackableFutureTask<?> getPersistWatermarkTrackingFutureTask() {
    return persistWatermarkTrackingFutureTask;
  }
  /**
   * Read on every loop pass to set how long the runnable sleeps between saves.
   */
  public Long getWatermarkPersistIntervalMillis() {
    return watermarkPersistIntervalMillis;
  }
}
