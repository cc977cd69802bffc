/*
 * Holds the shared state of one audio scan: the starting paths, the handler that receives results,
 * the worker pool, the media store finder, the cancel flag, and the lists and locks the
 * DirectoryScanTask workers use. Workers post message 0 with the directory being scanned and
 * message 1 with the array of found paths.
 */
package app.audio.scan;

import android.os.Handler;
import android.os.SystemClock;

import app.platform.OneShotFlag;
import app.common.platform.thread.NamedThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MediaScanner implements DirectoryScanTask.ScanCallback {

    public final List<String> paths = new ArrayList<>();
    public final Handler handler;
    public final ThreadPoolExecutor executor;
    public final MusicFileFinder fileFinder;
    public final OneShotFlag cancelFlag;
    public final byte[] resultLock = new byte[0];
    public final List<String> foundPaths;
    public final byte[] progressLock = new byte[0];
    public long lastProgressTime = 0;
    /**
     * Set at construction so the finish log can report total elapsed milliseconds.
     */
    public long startTime = SystemClock.elapsedRealtime();

    public MediaScanner(Handler handler, List<String> paths) {
        this.paths.addAll(paths);
        this.handler = handler;
        this.cancelFlag = new OneShotFlag();
        // One thread more than the processor count, fixed in size with an unbounded queue, e.g. 8
        // cores gives 9 threads.
        int threadCount = Runtime.getRuntime().availableProcessors() + 1;
        this.executor = new ThreadPoolExecutor(threadCount, threadCount, 1, TimeUnit.MINUTES,
                new LinkedBlockingQueue<>(), new NamedThreadFactory("AudioScanThread"));
        this.fileFinder = new MusicFileFinder();
        this.foundPaths = new ArrayList<>();
    }
}
