/*
 * Connects one stored play queue to the music player. It builds an AudioPlayerQueue whose play
 * mode comes from settings keyed by modeId, then loads the stored items on a background thread.
 * Removals are ignored until QueueInitTask marks the bridge initialized. Each queue operation
 * passes its QueueResult to dispatchResult with an action code. dispatchResult schedules a delayed
 * save when the list changed and tells the MusicPlayer listener whether to advance, play or
 * toggle. Calls from other threads are reposted to the main handler, because the queue refuses
 * them.
 */
package app.playqueue;

import android.content.Context;
import android.util.Log;

import com.prisario.mix.data.AudioItem;

import app.playlist.AudioDataManager;
import app.playlist.db.PlaylistHolder;
import app.platform.ActivityTracker;
import app.platform.Logger;
import app.platform.MainHandler;
import app.platform.ToastUtils;
import app.platform.thread.BackgroundExecutor;
import app.base.common.task.TaskScheduler;
import app.player.MusicPlayer;
import app.util2.SettingsPreferences;
import privacy.ViewUtils;

import java.util.List;

import mix.music.djing.remix.song.R;

public class AudioQueueBridge {
    /**
     * Set once by QueueInitTask. Until then removeAt and removeItems drop their requests.
     */
    public boolean initialized;
    /**
     * Must be a MusicPlayer, because dispatchResult casts it to one.
     */
    public QueueListener listener;
    /**
     * Picks the settings keys and, through QueueSaveTask, the stored playlist id: -8 for 0, -9
     * otherwise.
     */
    public final int modeId;
    public final Context context;
    public final AudioPlayerQueue<AudioItem> queue;
    public final QueueSaveTask saveTask;

    public interface QueueListener {
    }

    public AudioQueueBridge(int modeId) {
        this.modeId = modeId;
        this.context = ActivityTracker.getInstance().application;
        // Both settings default to 1, which gives sequential order (create treats only 0 as
        // shuffle) with loop mode 1.
        this.queue = new AudioPlayerQueue<AudioItem>(new ItemComparator<>(), PlayMode.create(SettingsPreferences.getInstance().getInt("random_mode_" + modeId, 1), SettingsPreferences.getInstance().getInt("loop_mode_" + modeId, 1)));
        this.saveTask = new QueueSaveTask(this.queue, modeId);
        // The queue stays empty until this load finishes and QueueInitTask runs on the main
        // thread.
        BackgroundExecutor.getExecutor().execute(new QueueLoadTask(this));
    }

    /**
     * Returns AudioItem.EMPTY instead of null, so callers need no null check.
     */
    public AudioItem getCurrentItem() {
        AudioItem audioItem = this.queue.current;
        if (audioItem == null) {
            audioItem = AudioItem.EMPTY;
        }
        return audioItem;
    }

    /**
     * A changed queue schedules a save 3000 ms later under "QueueSaver"; code action then decides how
     * the player reacts.
     */
    public final void dispatchResult(int action, AudioPlayerQueue.QueueResult queueResult) {
        if (queueResult.queueChanged) {
            TaskScheduler.schedule("QueueSaver", this.saveTask, 3000L);
        }
        QueueListener queueListener = this.listener;
        if (queueListener != null) {
            MusicPlayer musicPlayer = (MusicPlayer) queueListener;
            // Action 1 comes from QueueInitTask after the first load and only asks the player to
            // go to the next item.
            if (action == 1) {
                musicPlayer.playNext();
                return;
            }
            // Action 8 gets only the delayed save and no player reaction.
            if (action == 8) {
                return;
            }

            // Any pending "TAG_PLAY_NEXT" task is dropped before the player is told about the new
            // state.
            TaskScheduler.cancel("TAG_PLAY_NEXT");
            if (queueResult.dataChanged) {
                // When the current item changed, it plays only if flag 2048 is absent and either
                // the engine state is 3 or hasFlag(1984, action) holds.
                boolean play = !ViewUtils.hasFlag(action, 2048) ? musicPlayer.engine.getState() == 3 || ViewUtils.hasFlag(1984, action) : false;
                musicPlayer.playItem(musicPlayer.playlist.getCurrentItem(), play);
            } else if (ViewUtils.hasFlag(1472, action)) {
                musicPlayer.playItem(musicPlayer.playlist.getCurrentItem(), action != 256 || queueResult.succeeded);
            } else if (ViewUtils.hasFlag(512, action)) {
                musicPlayer.togglePlayPause();
            }
            if (queueResult.queueChanged) {
                // Posts PlaylistHolder(4) through AudioDataManager only when the list contents
                // changed.
                AudioDataManager.getInstance().post(new PlaylistHolder(4));
            }
        }
    }

    /**
     * Returns false when the queue is empty or the mode wrapped, and true when the step moved to
     * an item.
     */
    public boolean next() {
        if (Logger.enabled) {
            Log.d("AudioQueueBridge", "next");
        }
        AudioPlayerQueue.QueueResult next = this.queue.next(true);
        dispatchResult(256, next);
        return next.dataChanged;
    }

    /**
     * Reposts itself to the main thread when needed, then removes the single entry at index i and
     * dispatches action 16.
     */
    public void removeAt(final int i) {
        if (Logger.enabled) {
            StringBuilder sb = new StringBuilder("remove:position=");
            sb.append(i);
            Log.d("AudioQueueBridge", sb.toString());
        }
        if (!BackgroundExecutor.isMainThread()) {
            MainHandler.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    AudioQueueBridge.this.removeAt(i);
                }
            });
        } else if (this.initialized) {
            dispatchResult(16, this.queue.removeMatching(new IndexFilter(i)));
        }
    }

    /**
     * Removes every queue item that the given list contains, compared with equals, using the same
     * repost and action 16 as removeAt.
     */
    public void removeItems(final List<AudioItem> list) {
        if (Logger.enabled) {
            StringBuilder q = new StringBuilder("remove:audioItems=");
            q.append(ViewUtils.sizeOf(list));
            Log.d("AudioQueueBridge", q.toString());
        }
        if (!BackgroundExecutor.isMainThread()) {
            MainHandler.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    AudioQueueBridge.this.removeItems(list);
                }
            });
        } else if (this.initialized) {
            dispatchResult(16, this.queue.removeMatching(new ContainsFilter(list)));
        }
    }

    /**
     * The toast text depends on what changed. A different modeType shows a shuffle message: off
     * for any nonzero new type, on for 0. Otherwise loop modes 0, 3 and 1 each get their own
     * message, and any other value shows loop off. The new mode gets the comparator and, only for
     * a non-empty queue, is rebuilt through onInitialized. Both values are saved under the keys
     * the constructor reads.
     */
    public void setPlayMode(PlayMode<AudioItem> playMode) {
        if (Logger.enabled) {
            Log.d("AudioQueueBridge", "setAudioMode");
        }
        boolean z = true;
        ToastUtils.showToast(this.context, this.queue.mode.modeType != playMode.modeType ? playMode.modeType != 0 ? R.string.shuffle_off : R.string.shuffle_on : playMode.loopMode == 0 ? R.string.loop_single : playMode.loopMode == 3 ? R.string.loop_single_off : playMode.loopMode == 1 ? R.string.loop_all : R.string.loop_off);
        AudioPlayerQueue<AudioItem> audioPlayerQueue = this.queue;
        audioPlayerQueue.mode = playMode;
        playMode.comparator = audioPlayerQueue.comparator;
        if (audioPlayerQueue.queue.isEmpty()) {
            z = false;
        }
        if (z) {
            audioPlayerQueue.mode.onInitialized(audioPlayerQueue.queue, audioPlayerQueue.cursor, audioPlayerQueue.current);
        }
        SettingsPreferences.getInstance().putInt("random_mode_" + this.modeId, playMode.modeType);
        SettingsPreferences.getInstance().putInt("loop_mode_" + this.modeId, playMode.loopMode);
    }
}
