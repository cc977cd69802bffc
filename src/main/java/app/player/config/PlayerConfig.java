package app.player.config;

import android.app.Application;
import android.content.Intent;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.service.RecordService;

import app.platform.ActivityTracker;

/**
 * What the players play, for the record service's notification: decks 0 and 1 and the beat
 * player 123. While the service records, each change refreshes its notification.
 */
public class PlayerConfig {
    public final SparseArray<AudioItem> items = new SparseArray<>();
    public final SparseBooleanArray playing = new SparseBooleanArray();

    public void notifyPlaying(int playerId, boolean playing) {
        this.playing.put(playerId, playing);
        refresh();
    }

    public void notifyPlayStarted(int playerId, AudioItem item, boolean playing) {
        items.put(playerId, item);
        notifyPlaying(playerId, playing);
    }

    public void notifyItemChanged(int playerId, AudioItem item) {
        items.put(playerId, item);
        refresh();
    }

    public void refresh() {
        if (RecordService.recording) {
            RecordService.startRecordService(ActivityTracker.getInstance().application, "ACTION_UPDATE_NOTIFICATION");
        }
    }

    /**
     * The recording has ended: the record service and its notification go.
     */
    public void stop() {
        if (RecordService.recording) {
            Application application = ActivityTracker.getInstance().application;
            application.stopService(new Intent(application, RecordService.class));
        }
    }
}
