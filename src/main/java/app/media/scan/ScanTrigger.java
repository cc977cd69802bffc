package app.media.scan;

import app.platform.thread.BackgroundExecutor;

/** Runs another scan if the media store changed or the last scan timed out, otherwise goes idle. */
public final class ScanTrigger implements Runnable {
    public final AudioScanner.ScanRunnable scanTask;
    public final AudioScanner.PathFilter filter;

    public ScanTrigger(AudioScanner.ScanRunnable scanTask, AudioScanner.PathFilter filter) {
        this.scanTask = scanTask;
        this.filter = filter;
    }

    @Override public void run() {
        // A store change seen mid-scan, or a scan whose filter timed out and stopped checking
        // paths, gets one more full scan; otherwise the scanner goes idle.
        if (scanTask.owner.state.get() == AudioScanner.STATE_INVALIDATED || filter.timedOut) {
            scanTask.owner.state.set(AudioScanner.STATE_RUNNING);
            BackgroundExecutor.getInstance().execute(scanTask.owner.new ScanRunnable());
        } else
            scanTask.owner.state.set(AudioScanner.STATE_IDLE);
    }
}
