/*
 * Runs on the main handler after each scan. Setting scanDone makes later scans check every path
 * without a time limit, and the list is then handed to the scanner's callback.
 */
package app.media.scan;

import java.util.List;

public final class ScanResultPublisher implements Runnable {
    public final AudioScanner.ScanRunnable scanTask;
    public final List items;

    public ScanResultPublisher(AudioScanner.ScanRunnable scanTask, List items) {
        this.scanTask = scanTask;
        this.items = items;
    }

    @Override public void run() {
        scanTask.owner.scanDone = true;
        scanTask.owner.callback.onResult(items);
    }
}
