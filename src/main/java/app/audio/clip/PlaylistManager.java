/*
 * Keeps one shared in-memory playlist, an index marking the entry to replace, and listeners told
 * about changes. Each mutation sends an AudioEvent carrying the new playlist size through
 * notifyEvent, while notifyRefresh asks listeners to reload without an event. Both notifiers run
 * listener callbacks only on the main thread, reposting themselves through the main handler when
 * called from elsewhere.
 */
package app.audio.clip;

import com.prisario.ringtone.entity.Audio;

import app.platform.MainHandler;
import app.platform.thread.BackgroundExecutor;
import app.ringtone.dialog.EventDialogListener;
import app.ringtone.event.AudioEvent;

import java.util.ArrayList;
import java.util.List;

public class PlaylistManager {
    public static volatile PlaylistManager instance;
    public final List<EventDialogListener> listeners = new ArrayList<>();
    public final List<Audio> playlist = new ArrayList<>();
    /**
     * Index that replaceCurrent overwrites; -1 means none, and it returns to -1 after each
     * replacement.
     */
    public int playIndex = -1;

    public void notifyRefresh() {
        if (BackgroundExecutor.isMainThread()) {
            for (EventDialogListener listener : this.listeners) {
                listener.onRefresh();
            }
        } else {
            MainHandler mainHandler = MainHandler.getInstance();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    PlaylistManager.this.notifyRefresh();
                }
            };
            mainHandler.handler.post(task);
        }
    }

    /**
     * The posted runnable captures event, so the same object reaches the listeners on the main
     * thread.
     */
    public void notifyEvent(Object event) {
        if (BackgroundExecutor.isMainThread()) {
            for (EventDialogListener listener : this.listeners) {
                listener.onEvent(event);
            }
        } else {
            MainHandler mainHandler = MainHandler.getInstance();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    PlaylistManager.this.notifyEvent(event);
                }
            };
            mainHandler.handler.post(task);
        }
    }

    /**
     * Double-checked locking on the volatile field creates one instance on the first call.
     */
    public static PlaylistManager getInstance() {
        if (instance == null) {
            synchronized (PlaylistManager.class) {
                if (instance == null) {
                    instance = new PlaylistManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses Audio.equals, so an equal but distinct Audio also counts as present.
     */
    public boolean contains(Audio audio) {
        return this.playlist.contains(audio);
    }

    public int size() {
        return this.playlist.size();
    }

    public void replaceCurrent(Audio audio) {
        // An index of -1 or past the end does nothing, not even an event.
        if (this.playIndex >= 0 && this.playIndex < this.playlist.size()) {
            this.playlist.set(this.playIndex, audio);
            notifyEvent(new AudioEvent(this.playlist.size()));
            this.playIndex = -1;
        }
    }

    public void setPlaylist(List<Audio> list) {
        this.playlist.clear();
        // A null list throws here, after the playlist has already been cleared.
        this.playlist.addAll(list);
        notifyEvent(new AudioEvent(this.playlist.size()));
    }

    public void addOrRemove(Audio audio, boolean add) {
        if (add) {
            this.playlist.add(audio);
        } else {
            // Removes only the first equal entry; a missing audio still sends an event with the
            // unchanged size.
            this.playlist.remove(audio);
        }
        notifyEvent(new AudioEvent(this.playlist.size()));
    }
}
