/*
 * Holds the scanned track list as a process-wide singleton and passes changes to two listener
 * lists on the main thread. load registers the scanner's observer with the content resolver and
 * starts the first scan; the scanner then delivers each result to onResult, which sorts it and
 * replaces the list under its lock. Readers copy or traverse the list while holding that same
 * lock. Every change ends in notifyAudioItemsChanged, which calls each listener's onMusicChanged
 * and then posts a DataChangedEvent to all of them.
 */
package app.playlist;

import android.app.Application;
import android.provider.MediaStore;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.audio.data.MusicEventListener;
import app.data.group.FolderSetBuilder;
import app.data.media.GenreSource;
import app.media.scan.AudioScanner;
import app.model.DataChangedEvent;
import app.platform.ActivityTracker;
import app.platform.Callback;
import app.platform.MainHandler;
import app.platform.thread.BackgroundExecutor;
import app.playlist.database.DatabaseHelper;
import app.playlist.db.PlaylistDao;
import app.playlist.filter.ItemFilter;
import app.playlist.filter.sort.SortComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The music library: the tracks the scanner found in the MediaStore, kept sorted, and the bus
 * through which the library screens hear of changes. Listeners are called on the main thread.
 */
public class AudioDataManager implements Callback<List<AudioItem>> {
    public static volatile AudioDataManager instance;
    public final List<AudioItem> audioItems = Collections.synchronizedList(new ArrayList<>());
    /**
     * Copy-on-write lists let a listener add or remove itself during dispatch without disturbing
     * the loop.
     */
    public final List<MusicEventListener> listeners = new CopyOnWriteArrayList<>();
    public final List<MusicEventListener> selectionListeners = new CopyOnWriteArrayList<>();
    public final PlaylistDao playlistDao = new PlaylistDao();
    public final DatabaseHelper playlists = DatabaseHelper.getInstance();
    public final GenreSource genreSource = new GenreSource();
    public SortComparator sortComparator = SortComparator.create(0, false);
    public AudioScanner scanner;
    public volatile boolean loaded;

    public static AudioDataManager getInstance() {
        if (instance == null) {
            synchronized (AudioDataManager.class) {
                if (instance == null) {
                    instance = new AudioDataManager();
                }
            }
        }
        return instance;
    }

    /** Starts the first scan and rescans whenever the MediaStore's audio changes. */
    public void load() {
        // Once a scanner exists, load does nothing, so the observer is registered only once.
        if (scanner != null) return;
        scanner = new AudioScanner(this);
        Application application = ActivityTracker.getInstance().application;
        // Passing true also reports changes to each track's own URI under the audio collection, so
        // any added, edited or deleted track triggers a rescan.
        application.getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, scanner.mediaObserver);
        // Calling onChange directly starts the first scan without waiting for a MediaStore change.
        scanner.mediaObserver.onChange(false);
    }

    /** Scans again, or marks the running scan for one more run. */
    public void reload() {
        if (scanner == null) {
            load();
        } else {
            scanner.mediaObserver.onChange(false);
        }
    }

    /** The scan result, on the main thread. */
    @Override
    public void onResult(List<AudioItem> result) {
        // Sorting happens before the lock is taken, so the lock is held only for the swap; the
        // scanner's list is sorted in place.
        Collections.sort(result, sortComparator);
        // clear and addAll share one lock, so a reader never sees an empty or half-filled list.
        synchronized (audioItems) {
            audioItems.clear();
            audioItems.addAll(result);
        }
        // loaded is set before listeners run, so they already see it as true.
        loaded = true;
        notifyAudioItemsChanged();
    }

    /** The tracks of a set held in memory (tracks, albums, artists, folders), sorted. */
    public List<AudioItem> getItems(AudioItemSet set) {
        List<AudioItem> items;
        synchronized (audioItems) {
            // The copy is taken under the lock, then filtering and sorting run outside it, so
            // scans and other readers are not blocked meanwhile.
            items = new ArrayList<>(audioItems);
        }
        List<AudioItem> list = ItemFilter.create(set).filter(items);
        Collections.sort(list, sortComparator);
        return list;
    }

    public List<AudioItem> loadItems(AudioItemSet set) {
        return getItems(set);
    }

    public ArrayList<AudioItemSet> getFolderSets() {
        synchronized (audioItems) {
            // The lock is held while the builder walks the list, so a new scan result cannot
            // replace it mid-walk.
            return new ArrayList<>(new FolderSetBuilder().build(audioItems));
        }
    }

    /** Drops a deleted file from the library. */
    public void removeByPath(String path) {
        boolean removed = false;
        synchronized (audioItems) {
            // Walking backwards keeps the indexes not yet visited valid after a removal, and every
            // entry with that path is removed, duplicates included.
            for (int i = audioItems.size() - 1; i >= 0; i--) {
                if (audioItems.get(i).path.equals(path)) {
                    audioItems.remove(i);
                    removed = true;
                }
            }
        }
        // Listeners are told only when at least one track was actually removed.
        if (removed) save();
    }

    /**
     * sortComparator must already hold the new order when this is called.
     */
    public void onSortChanged() {
        synchronized (audioItems) {
            Collections.sort(audioItems, sortComparator);
        }
        notifyAudioItemsChanged();
    }

    /** The library is kept in memory: saving it publishes the changed list. */
    public void save() {
        notifyAudioItemsChanged();
    }

    public void notifyAudioItemsChanged() {
        // Listeners from both lists get onMusicChanged first; the following DataChangedEvent goes
        // to all of them, since no sender is excluded.
        runOnMain(() -> {
            for (MusicEventListener listener : listeners) listener.onMusicChanged();
            for (MusicEventListener listener : selectionListeners) listener.onMusicChanged();
            post(new DataChangedEvent());
        });
    }

    public void post(Object event) {
        postEventFrom(event, null);
    }

    public void postEvent(Object event) {
        post(event);
    }

    public void add(Object event) {
        post(event);
    }

    /** Hands the event to every listener but its sender. */
    public void postEventFrom(Object event, Object sender) {
        runOnMain(() -> {
            for (MusicEventListener listener : listeners) {
                // The sender is matched by identity; with a null sender every listener gets the
                // event.
                if (listener != sender) listener.onMusicEvent(event);
            }
            for (MusicEventListener listener : selectionListeners) {
                if (listener != sender) listener.onMusicEvent(event);
            }
        });
    }

    /**
     * On the main thread the work runs before this returns; from any other thread it is queued and
     * runs later.
     */
    public static void runOnMain(Runnable runnable) {
        if (BackgroundExecutor.isMainThread()) {
            runnable.run();
        } else {
            MainHandler.getInstance().handler.post(runnable);
        }
    }
}
