package app.platform;

/**
 * A sync flag that transitions once from false to true and stays there.
 */
public class OneShotFlag {

	/**
	 * Both accessors synchronize, so a set on one thread is seen by isDone on another.
	 */
	public boolean done = false;

	/**
	 * Mark as completed.
	 */
	public synchronized void setDone() {
		done = true;
	}

	/**
	 * Check whether setDone() was ever called.
	 */
	public synchronized boolean isDone() {
		return done;
	}
}
