/*
 * Walks a directory tree to collect readable audio files that the media store does not already
 * list, spreading subdirectories over a shared thread pool. All tasks of one scan share the
 * executor, pending counter, cancel flag, finder and the MediaScanner, whose locks guard the
 * progress throttle and the found-path list. Each subdirectory adds one to the counter when
 * discovered and each processed directory subtracts one, so whichever task brings the count to
 * zero posts the final result. The callback passed in must be a MediaScanner, since run casts it.
 */
package app.audio.scan;

import android.os.SystemClock;
import android.util.Log;

import app.platform.FileUtils;
import app.platform.Logger;
import app.platform.OneShotFlag;
import privacy.ViewUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class DirectoryScanTask implements Runnable {

    public interface ScanCallback {
    }

    public final MusicFileFinder fileFinder;
    public final ScanCallback scanner;
    public final File root;
    public final ThreadPoolExecutor executor;
    /**
     * Number of directories discovered but not yet processed, across all tasks of the scan.
     */
    public final AtomicInteger pendingCount;
    public final OneShotFlag cancelFlag;

    @Override
    public void run() {
        List<File> files = new LinkedList<>();
        files.add(root);
        // Reflects only this task's last decrement, which is the one that matters once its queue
        // is empty.
        boolean reachedZero = false;
        while (!files.isEmpty()) {
            try {
                File file = files.remove(0);
                // After cancellation, queued directories are skipped rather than scanned, but the
                // finally block still counts each one down.
                if (cancelFlag.isDone()) {
                    continue;
                }
                String absolutePath = file.getAbsolutePath();
                MediaScanner scanner = (MediaScanner) this.scanner;
                // Report the current directory at most once per 100 ms
                synchronized (scanner.progressLock) {
                    long currentTime = SystemClock.elapsedRealtime();
                    if (currentTime - scanner.lastProgressTime > 100) {
                        scanner.lastProgressTime = currentTime;
                        scanner.handler.obtainMessage(0, absolutePath).sendToTarget();
                    }
                }
                // listFiles returns null for a non-directory or an I/O error; such entries, like
                // empty directories, are just counted down.
                File[] subFiles = file.listFiles();
                if (subFiles == null || subFiles.length == 0) {
                    continue;
                }
                for (File f : subFiles) {
                    if (cancelFlag.isDone()) {
                        break;
                    }
                    if (f.isDirectory()) {
                        // Counted before being handed off, so the total cannot reach zero while
                        // this child is still waiting.
                        pendingCount.incrementAndGet();
                        // Hand the directory to an idle worker, otherwise scan it in this task
                        if (executor.getActiveCount() < executor.getCorePoolSize()) {
                            executor.execute(new DirectoryScanTask(executor, fileFinder, pendingCount, this.scanner, cancelFlag, f));
                        } else {
                            files.add(f);
                        }
                    } else {
                        // Skips unreadable, hidden and zero- or one-byte files.
                        if (f.canRead() && !f.isHidden() && f.length() > 1) {
                            String subPath = f.getAbsolutePath();
                            if (ViewUtils.isAudioFormat(FileUtils.getExtension(f.getAbsolutePath(), false))) {
                                // Load the media store paths lazily, once
                                if (fileFinder.mediaPaths == null) {
                                    synchronized (fileFinder.lock) {
                                        if (fileFinder.mediaPaths == null) {
                                            fileFinder.mediaPaths = fileFinder.findAudioPaths();
                                        }
                                    }
                                }
                                // Only files absent from the media store are reported as new.
                                if (!fileFinder.mediaPaths.contains(subPath)) {
                                    synchronized (scanner.resultLock) {
                                        scanner.foundPaths.add(subPath);
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                // Decrementing in finally keeps the count balanced even when an exception leaves
                // this iteration.
                reachedZero = pendingCount.decrementAndGet() == 0;
            }
        }
        // The task whose decrement brings the count to zero posts message 1 with a copy of the found paths.
        // Nothing is posted after cancellation.
        if (reachedZero) {
            MediaScanner scanner = (MediaScanner) this.scanner;
            if (Logger.debugEnabled) {
                Log.e("ScanCalculator",
                        new StringBuilder("onAudioScanFinished :").append(SystemClock.elapsedRealtime() - scanner.startTime).toString());
            }
            synchronized (scanner.resultLock) {
                if (!scanner.cancelFlag.isDone()) {
                    // The copy gives the handler a fixed array rather than the shared list.
                    String[] audios = new String[scanner.foundPaths.size()];
                    scanner.foundPaths.toArray(audios);
                    scanner.handler.obtainMessage(1, audios).sendToTarget();
                }
            }
        }
    }

    public DirectoryScanTask(ThreadPoolExecutor executor, MusicFileFinder fileFinder, AtomicInteger pendingCount, ScanCallback scanCallback, OneShotFlag cancelFlag, File file) {
        this.executor = executor;
        this.fileFinder = fileFinder;
        this.pendingCount = pendingCount;
        this.scanner = scanCallback;
        this.cancelFlag = cancelFlag;
        this.root = file;
    }
}
