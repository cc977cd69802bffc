package signal;

/**
 * Set once to stop a running task from delivering its result.
 */
public class CancelSignal {
    public volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
