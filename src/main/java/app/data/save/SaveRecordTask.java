package app.data.save;

import app.platform.Callback;
import app.platform.MainHandler;

/**
 * Saves a finished recording off the main thread and hands the saved path (null on failure) to the
 * callback on the main thread.
 */
public class SaveRecordTask implements Runnable {
    public final RecordSaver saver;
    public final String path;
    /**
     * The length of the recording in ms.
     */
    public final int duration;
    public final String folder;
    public final Callback<String> callback;

    public SaveRecordTask(RecordSaver saver, String path, int duration, String folder, Callback<String> callback) {
        this.saver = saver;
        this.path = path;
        this.duration = duration;
        this.folder = folder;
        this.callback = callback;
    }

    @Override
    public void run() {
        final String savedPath = saver.save(path, folder);
        MainHandler.getInstance().post(() -> callback.onResult(savedPath));
    }
}
