package app.core.ringtone.media.player.render;

import com.prisario.audio.AudioProcessor;
import com.prisario.ringtone.entity.Audio;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.platform.MainHandler;
import app.platform.thread.BackgroundExecutor;

/**
 * The render queue: jobs wait in pendingTasks (in the order given) and run one at a time on a
 * background thread. Listeners hear of them on the main thread; the next job is taken only after
 * they heard that the last one ended.
 */
public class ConvertManager {
    public static volatile ConvertManager instance;

    public final Object lock = new Object();
    public final Map<Audio, ConvertJob> pendingTasks = new LinkedHashMap<>();
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    public ConvertJob currentTask;

    public interface Listener {
        void onConvertStart(Audio audio);

        void onConvertProgress(Audio audio, int progress);

        void onConvertFailed(Audio audio, int errorCode);

        void onConvertFinished(Audio audio);

        /** The waiting count changed; audio is the one now rendering. */
        void updateWaitTips(Audio audio);
    }

    public static ConvertManager getInstance() {
        if (instance == null) {
            synchronized (ConvertManager.class) {
                if (instance == null) {
                    instance = new ConvertManager();
                }
            }
        }
        return instance;
    }

    public Audio getCurrentAudio() {
        synchronized (lock) {
            return currentTask == null ? null : currentTask.getAudio();
        }
    }

    public int getPendingCount() {
        synchronized (lock) {
            return pendingTasks.size();
        }
    }

    /**
     * Starts the first pending job unless one is running.
     */
    public void startNext() {
        final ConvertJob job;
        synchronized (lock) {
            if (currentTask != null || pendingTasks.isEmpty()) {
                return;
            }
            Iterator<ConvertJob> iterator = pendingTasks.values().iterator();
            job = iterator.next();
            iterator.remove();
            currentTask = job;
        }
        final Audio audio = job.getAudio();
        MainHandler.getInstance().post(() -> {
            for (Listener listener : listeners) {
                listener.onConvertStart(audio);
                listener.updateWaitTips(audio);
            }
        });
        BackgroundExecutor.get().execute(() -> {
            final int result = job.run();
            // The job counts as running until the main thread takes its end, so that jobs queued
            // meanwhile wait and the listeners see them pending.
            MainHandler.getInstance().post(() -> {
                synchronized (lock) {
                    currentTask = null;
                }
                for (Listener listener : listeners) {
                    if (result == AudioProcessor.RESULT_OK) {
                        listener.onConvertFinished(audio);
                    } else {
                        listener.onConvertFailed(audio, result);
                    }
                }
                startNext();
            });
        });
    }

    public void notifyProgress(Audio audio, int progress) {
        MainHandler.getInstance().post(() -> {
            for (Listener listener : listeners) {
                listener.onConvertProgress(audio, progress);
            }
        });
    }
}
