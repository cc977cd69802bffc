/*
 * Base for recorders that report to listeners on the main thread and hand finished files to a
 * background save. Subclasses post RECORD_STARTED, PAUSED_CHANGED, RECORD_PROGRESS and
 * RECORD_FINISHED to the main-looper handler. handleMessage passes each one to every listener, and
 * for RECORD_FINISHED it also starts a SaveRecordTask that uses the output folder set earlier.
 * createOutputPath gives each recording a fresh timestamped file under the root record folder.
 */
package app.dj.recorder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import privacy.ViewUtils;
import app.playlist.AudioDataManager;
import app.data.RecordSavedCallback;
import app.data.save.LegacyRecordSaver;
import app.data.save.RecordSaver;
import app.data.save.SaveRecordTask;
import app.data.save.ScopedRecordSaver;
import app.platform.FileUtils;
import app.platform.Logger;
import app.platform.TimeFormatter;
import app.platform.thread.BackgroundExecutor;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRecorder implements Handler.Callback {
    final static int RECORD_STARTED = 1;
    final static int PAUSED_CHANGED = 2;
    final static int RECORD_PROGRESS = 3;
    final static int RECORD_FINISHED = 4;

    public final List<RecordListener> listeners = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Set by resumeRecording and read when a finished recording is saved.
     */
    public String outputFolder;

    public String outputPath;

    /**
     * Last whole second for which progress was posted; -1 forces a post at second 0.
     */
    public long lastSecond;

    /**
     * Recorded audio time in milliseconds, advanced by the recording thread.
     */
    public int elapsedMillis;

    public String createOutputPath(String extension) {
        String file = FileUtils.getRootPath() + "record/";
        File parent = new File(file);
        // A non-directory that occupies the folder path is deleted before the folder is created.
        if (!parent.exists() || !parent.isDirectory()) {
            if (parent.exists()) {
                FileUtils.delete(parent);
            }
            parent.mkdirs();
        }
        String name = "Record-" + TimeFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd-HH-mm-ss");
        String outputPath = file + name + extension;
        int index = 1;
        // Appends _1, _2 and so on until the name is free, e.g. if name.ext exists, the next tries
        // are name_1.ext and then name_2.ext.
        while (new File(outputPath).exists()) {
            outputPath = file + name + "_" + index + extension;
            index += 1;
        }
        return outputPath;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == RECORD_STARTED) {
            for (RecordListener listener : listeners) {
                listener.onRecordStarted();
            }
            return true;
        } else if (msg.what == PAUSED_CHANGED) {
            // obj is the Boolean posted by postPausedState.
            boolean paused = (boolean) msg.obj;
            for (RecordListener listener : listeners) {
                listener.onPausedChanged(paused);
            }
            return true;
        } else if (msg.what == RECORD_PROGRESS) {
            int elapsed = (int) msg.obj;
            for (RecordListener listener : listeners) {
                listener.onProgress(elapsed);
            }
            return true;
        } else if (msg.what == RECORD_FINISHED) {
            String outputPath = (String) msg.obj;
            // arg1 is the elapsed recorded milliseconds that RecordThread put in the message.
            int duration = msg.arg1;
            AudioDataManager manager = AudioDataManager.getInstance();
            long durationMillis = duration;
            if (Logger.DEBUG) {
                Log.e("AudioDataManager", "onRecordFinished outputPath:" + outputPath + " duration:" + durationMillis);
            }
            // The scoped saver is chosen under scoped storage. The save runs on the background
            // executor, and listeners are notified right after it is queued.
            RecordSaver saver = AppUtils.isScopedStorage() ? new ScopedRecordSaver() : new LegacyRecordSaver();
            String folder = ViewUtils.resolveFolder(outputFolder);
            RecordSavedCallback callback = new RecordSavedCallback(manager, durationMillis);
            BackgroundExecutor.get().execute(new SaveRecordTask(saver, outputPath, (int) durationMillis, folder, callback));
            for (RecordListener listener : listeners) {
                listener.onRecordFinished(outputPath, duration);
            }
            return true;
        }
        // Returning false for unknown codes lets the Handler fall back to its own handleMessage.
        return false;
    }

    /**
     * Default source type 0, used by the microphone-based EncodingRecorder; InternalAudioRecorder
     * returns 1.
     */
    public int getSourceType() {
        return 0;
    }

    public abstract boolean isRecording();

    public abstract boolean isPaused();

    public void postPausedState(boolean paused) {
        // Pending progress messages are removed so none arrive after the paused-state change.
        handler.removeMessages(RECORD_PROGRESS);
        Message.obtain(handler, PAUSED_CHANGED, paused).sendToTarget();
    }

    public abstract boolean startRecording();

    public abstract void resumeRecording(String outputFolder);

    public interface RecordListener {
        void onPausedChanged(boolean paused);
        void onRecordStarted();
        void onRecordFinished(String filePath, int duration);
        void onProgress(int elapsed);
    }

}
