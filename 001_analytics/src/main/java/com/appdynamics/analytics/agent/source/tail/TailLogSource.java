/*
 * Runs a loop on the shared executor that alternates directory scans with read rounds. scan
 * matches each walk's files to open inputs by file key, opening new inputs and closing vanished
 * ones, and readAll runs every open input's read on a separate fixed pool. The lock guards three
 * collections: open inputs, saved places of files not open, and keys of files read to the end. A
 * key leaves savedStates when its input opens and goes back there whenever an input is dropped.
 * start creates the reader pool and the loop; stop waits for the loop before closing the inputs.
 */
package com.appdynamics.analytics.agent.source.tail;

import com.appdynamics.analytics.agent.input.tail.TailFileState;
import com.appdynamics.analytics.agent.input.tail.TailLogInput;
import com.appdynamics.analytics.agent.input.tail.TailLogInputConfiguration;
import com.appdynamics.analytics.agent.source.LogComponentFactory;
import com.appdynamics.analytics.agent.source.LogSource;
import com.appdynamics.analytics.agent.source.LogWatermarkState;
import com.appdynamics.analytics.grok.GrokLoaderFactory;
import com.appdynamics.analytics.log.shared.agent.configurator.PipelineStageConfigurationConverter;
import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;
import com.appdynamics.analytics.pipeline.framework.PipelineStageConfiguration;
import com.appdynamics.analytics.pipeline.xform.Constants;
import com.appdynamics.common.io.file.FilePathConfiguration;
import com.appdynamics.common.util.grok.Grok;
import com.appdynamics.common.util.regex.RegexPattern;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.appdynamics.common.util.concurrent.ConcurrencyHelper;
import com.appdynamics.common.util.concurrent.ExitTrackableFutureTask;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

/**
 * Tails the files of a directory that match its name glob and none of its blacklist globs: it scans the
 * directory at the polling interval (and drops the places of vanished files at the hard polling interval),
 * and reads every file it tails at the input's tail interval, maximumInputPoolSize files at a time. Files
 * are known by their key, so a rotated file is not read again under its new name. A new file starts at its
 * end when startAtEnd is set and it is older than the creation threshold, else at its start; a file with a
 * saved place resumes there. The fields that the input's pathExtractedFieldsGrok finds in a file's path are
 * added to each of its events.
 */
@Slf4j
public class TailLogSource extends LogSource {

    private static final String GZIP_SUFFIX = ".gz";
    /**
     * The Grok is made on the first get and then shared by all instances, so sources without a
     * path grok never make it.
     */
    private static final Supplier<Grok> PATH_GROK = Suppliers.memoize(() -> new GrokLoaderFactory().makeGrok());

    private final TailLogSourceConfiguration configuration;
    private final Object lock = new Object();
    /**
     * Places of files not open, by file key: loaded from the watermark file, and filled as inputs
     * close, fail to start or finish.
     */
    private final Map<String, TailFileState> savedStates = new HashMap<>();
    /**
     * Insertion order keeps read rounds and the watermark listing in the order the files were
     * opened.
     */
    private final Map<String, TailLogInput> inputs = new LinkedHashMap<>();
    /**
     * Keys of inputs that reported isDone; scan skips them so a finished file is not reopened
     * while it is still found.
     */
    private final Set<String> doneKeys = new HashSet<>();
    private volatile ExitTrackableFutureTask<?> task;
    private volatile ExecutorService readers;
    /**
     * False after a walk failed part way, so scan treats what was found as partial. Written and
     * read only on the tail thread, through findFiles and scan.
     */
    private boolean walkComplete = true;

    public TailLogSource(TailLogSourceConfiguration configuration, LogComponentFactory factory, ExecutorService executorService) {
        super(String.format("%s [%s]", TailLogSource.class.getSimpleName(), configuration.getId()), configuration, factory,
                executorService);
        this.configuration = configuration;
    }

    @Override
    public LogWatermarkState getWatermarkState() {
        // The result holds new TailFileState objects, not the live ones. Holding the lock keeps a
        // read round from moving positions during the listing.
        synchronized (lock) {
            List<TailFileState> states = new ArrayList<>();
            for (TailFileState state : savedStates.values()) {
                states.add(new TailFileState(state));
            }
            for (TailLogInput input : inputs.values()) {
                states.add(new TailFileState(input.getState()));
            }
            return new TailLogWatermarkState(states);
        }
    }

    @Override
    public void setWatermarkState(LogWatermarkState watermarkState) {
        // Files already open keep their inputs; a loaded place takes effect only when its file's
        // input is next opened. The cast throws ClassCastException for any other kind of
        // LogWatermarkState.
        synchronized (lock) {
            savedStates.clear();
            for (TailFileState state : ((TailLogWatermarkState) watermarkState).getTailFileStates()) {
                savedStates.put(state.getFileKey(), new TailFileState(state));
            }
        }
    }

    @Override
    public synchronized void start() {
        // A second start creates neither another reader pool nor a second tail loop.
        if (!isRunning()) {
            super.start();
            // At least one reader thread. Example: maximumInputPoolSize 10 with 25 open files
            // reads 10 files at a time.
            readers = Executors.newFixedThreadPool(Math.max(1, configuration.getMaximumInputPoolSize()),
                    ConcurrencyHelper.newDaemonThreadFactory(getName() + "-reader-%d"));
            task = new ExitTrackableFutureTask<>(this::tail, null);
            executorService.submit(task);
        }
    }

    /**
     * Waits for the tailing loop to end, then reads what is left of each file and lets the files go, keeping
     * their places.
     */
    @Override
    public synchronized void stop() {
        if (isRunning()) {
            super.stop();
            try {
                // Gives the tail loop up to 30 seconds to leave; on a timeout, stop still goes on
                // and closes the inputs.
                if (!task.awaitExit(TimeUnit.SECONDS.toMillis(30))) {
                    log.error("[{}] did not stop within 30 seconds", getName());
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the readers are still shut down and the inputs
                // still closed.
                Thread.currentThread().interrupt();
            }
            // No new reads are accepted after this; tasks already queued still run.
            readers.shutdown();
            synchronized (lock) {
                for (TailLogInput input : inputs.values()) {
                    closeInput(input);
                    // Each closed file's place goes back to savedStates, so a later start or
                    // watermark save resumes from it.
                    savedStates.put(input.getState().getFileKey(), input.getState());
                }
                inputs.clear();
            }
        }
    }

    private void tail() {
        long directoryPollingMillis = configuration.getDirectoryPollingInterval().toMilliseconds();
        long hardPollingMillis = configuration.getHardDirectoryPollingInterval().toMilliseconds();
        long tailMillis = configuration.getTailLogInputConfiguration().getTailInterval().toMilliseconds();
        // Starting at 0 makes the first iteration scan at once, while the first hard scan waits a
        // full hard interval.
        long nextScan = 0;
        long nextHardScan = System.currentTimeMillis() + hardPollingMillis;
        while (isRunning()) {
            long now = System.currentTimeMillis();
            try {
                // A due scan is only noticed once per iteration. Example: a 2 s polling interval
                // with a 5 s tail interval scans about every 5 s.
                if (now >= nextScan) {
                    boolean hard = now >= nextHardScan;
                    nextScan = now + directoryPollingMillis;
                    nextHardScan = hard ? now + hardPollingMillis : nextHardScan;
                    scan(hard);
                }
                readAll();
            } catch (RuntimeException e) {
                log.error("[{}] failed to tail [{}]", getName(), configuration.getSourcePath().getPath(), e);
            }
            sleepWhileRunning(tailMillis);
        }
    }

    /**
     * Reads the files on the readers, maximumInputPoolSize at a time.
     */
    private void readAll() {
        // The lock is held through the whole round, so scan and the watermark methods wait until
        // every read is over.
        synchronized (lock) {
            List<Callable<Object>> reads = new ArrayList<>();
            for (TailLogInput input : inputs.values()) {
                // Each read catches its own RuntimeException, so one failing file does not fail
                // the other reads.
                reads.add(Executors.callable(() -> {
                    try {
                        input.read();
                    } catch (RuntimeException e) {
                        log.error("[{}] failed to read [{}]", getName(), input.getState().getPath(), e);
                    }
                }));
            }
            try {
                // invokeAll returns only when every read has finished, so isDone is checked after
                // all of them.
                readers.invokeAll(reads);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // On interrupt, done inputs are left for the next round.
                return;
            }
            for (Iterator<TailLogInput> it = inputs.values().iterator(); it.hasNext(); ) {
                TailLogInput input = it.next();
                if (input.isDone()) {
                    closeInput(input);
                    it.remove();
                    savedStates.put(input.getState().getFileKey(), input.getState());
                    doneKeys.add(input.getState().getFileKey());
                }
            }
        }
    }

    private void scan(boolean hard) {
        Map<String, Path> found = findFiles();
        synchronized (lock) {
            for (Iterator<TailLogInput> it = inputs.values().iterator(); it.hasNext(); ) {
                TailLogInput input = it.next();
                // A file that keeps its key under a new name keeps its input; only the path in its
                // state is updated.
                Path path = found.get(input.getState().getFileKey());
                if (path != null) {
                    input.getState().setPath(path.toString());
                } else if (walkComplete) {
                    log.info("[{}] is no longer among the files of [{}]", input.getState().getPath(), getName());
                    closeInput(input);
                    it.remove();
                    savedStates.put(input.getState().getFileKey(), input.getState());
                }
            }
            for (Map.Entry<String, Path> file : found.entrySet()) {
                String key = file.getKey();
                // Open and done keys are skipped, so each file has at most one input.
                if (inputs.containsKey(key) || doneKeys.contains(key)) {
                    continue;
                }
                openInput(key, file.getValue());
            }
            // Example, with the default 2 minute hard interval: a file deleted just after a hard
            // scan is closed at the next scan, and its place is kept for about 2 minutes. If the
            // file comes back under the same key before then, it resumes there; otherwise the next
            // complete hard scan forgets it.
            if (hard && walkComplete) {
                savedStates.keySet().retainAll(found.keySet());
                doneKeys.retainAll(found.keySet());
            }
        }
    }

    private void openInput(String key, Path path) {
        // A new gzip file always starts at 0; startAtEnd is not applied to it.
        boolean gzip = path.getFileName().toString().endsWith(GZIP_SUFFIX);
        // A saved place wins over startPosition, and removing it keeps the key out of savedStates
        // while its input is open.
        TailFileState state = savedStates.remove(key);
        if (state == null) {
            state = new TailFileState(key, path.toString(), gzip ? 0 : startPosition(path));
        }
        // A saved state may carry the file's name from before a rotation.
        state.setPath(path.toString());
        TailLogInputConfiguration inputConfiguration = configuration.getTailLogInputConfiguration();
        TailLogInput input;
        try {
            input = new TailLogInput(state, gzip, factory.createPipeline(withPathFields(inputConfiguration, path)),
                    factory, executorService);
            input.start();
        } catch (RuntimeException e) {
            log.error("[{}] could not start tailing [{}]", getName(), path, e);
            savedStates.put(key, state);
            return;
        }
        log.info("[{}] tails [{}] from [{}]", getName(), path, state.getPosition());
        inputs.put(key, input);
    }

    /**
     * The pipeline, with the fields that pathExtractedFieldsGrok extracts from the file's path added after the
     * map stage.
     */
    private PipelineConfiguration withPathFields(TailLogInputConfiguration inputConfiguration, Path path) {
        PipelineConfiguration pipeline = inputConfiguration.getPipelineConfiguration();
        String pathGrok = inputConfiguration.getPathExtractedFieldsGrok();
        if (pathGrok == null || pathGrok.isEmpty()) {
            return pipeline;
        }
        RegexPattern pattern = PATH_GROK.get().compile(pathGrok);
        Matcher matcher = pattern.getPattern().matcher(path.toString());
        // find accepts the pattern anywhere in the path; it need not match the whole path.
        if (!matcher.find()) {
            log.warn("[{}] does not match the path grok [{}] of [{}]", path, pathGrok, getName());
            return pipeline;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        // Each alias becomes a field holding its capture group's text, or null when that group
        // took no part in the match.
        for (int i = 0; i < pattern.getAliases().length; i++) {
            fields.put(pattern.getAliases()[i], matcher.group(pattern.getAliasGroupIds()[i]));
        }
        List<PipelineStageConfiguration> stages = new ArrayList<>(pipeline.getStages());
        // The stage goes only after the first map stage. With no map stage, the stages come back
        // unchanged and the fields are dropped.
        for (int i = 0; i < stages.size(); i++) {
            if (PipelineStageConfigurationConverter.MAP_STAGE_URI.equals(stages.get(i).getUri())) {
                stages.add(i + 1, new PipelineStageConfiguration(Constants.ADD_FIELD_STAGE_URI, fields));
                break;
            }
        }
        return pipeline.withStages(stages);
    }

    private long startPosition(Path path) {
        TailLogInputConfiguration inputConfiguration = configuration.getTailLogInputConfiguration();
        if (!inputConfiguration.isStartAtEnd()) {
            return 0;
        }
        try {
            BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
            // Example: with a threshold of 60000 ms, a file created 300000 ms ago starts at its
            // size, say 4096, and one created 10000 ms ago starts at 0. A size of -1 becomes 0
            // through max, and a failed attribute read also gives 0.
            long age = System.currentTimeMillis() - attributes.creationTime().toMillis();
            return age > inputConfiguration.getStartAtEndCreationThresholdMillis()
                    ? Math.max(0, NativePlatform.getInstance().getFileSize(path.toString())) : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Failures are only logged, so callers still drop the input and save its place.
     */
    private void closeInput(TailLogInput input) {
        try {
            input.stop();
        } catch (RuntimeException e) {
            log.error("[{}] could not close [{}]", getName(), input.getState().getPath(), e);
        }
    }

    /**
     * The matching files by their keys.
     */
    private Map<String, Path> findFiles() {
        FilePathConfiguration sourcePath = configuration.getSourcePath();
        Path root = Path.of(sourcePath.getPath());
        Map<String, Path> found = new LinkedHashMap<>();
        // When the root is not a directory, this stays true with nothing found, so scan closes
        // every input and a hard scan clears every saved place.
        walkComplete = true;
        if (!Files.isDirectory(root)) {
            return found;
        }
        PathMatcher nameMatcher = FileSystems.getDefault().getPathMatcher("glob:" + sourcePath.getNameGlob());
        List<PathMatcher> blacklist = new ArrayList<>();
        if (sourcePath.getBlacklistGlob() != null) {
            for (String glob : sourcePath.getBlacklistGlob()) {
                blacklist.add(FileSystems.getDefault().getPathMatcher("glob:" + glob));
            }
        }
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(Files::isRegularFile).forEach(file -> {
                Path relative = root.relativize(file);
                if (!nameMatcher.matches(relative) || blacklist.stream().anyMatch(m -> m.matches(relative))) {
                    return;
                }
                if (!configuration.isCollectCompressed() && file.getFileName().toString().endsWith(GZIP_SUFFIX)) {
                    return;
                }
                try {
                    // fileKey may be null; the absolute path is then the key, and a renamed file
                    // counts as a new one.
                    Object fileKey = Files.readAttributes(file, BasicFileAttributes.class).fileKey();
                    found.put(fileKey != null ? fileKey.toString() : file.toAbsolutePath().toString(), file);
                } catch (IOException e) {
                    // A file that disappears between the listing and the attribute read is skipped
                    // without failing the walk.
                    log.debug("[{}] vanished while scanning", file);
                }
            });
        } catch (IOException | RuntimeException e) {
            walkComplete = false;
            log.error("[{}] could not scan [{}]", getName(), root, e);
        }
        return found;
    }
}
