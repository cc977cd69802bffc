/*
 * Checks the playlist store end to end. A playlist is created the way the new-playlist dialog
 * creates it, and its set is taken from the first event that a listener on AudioDataManager
 * receives. Tracks are then added in batches through PlaylistDao and read back through
 * DatabaseHelper. The test relies on the store skipping duplicates, keeping insertion order and
 * filling in fields that the tracks never set.
 */
package app.playlist.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.audio.data.MusicEventListener;
import app.library.action.CreatePlaylistTask;
import app.library.action.NewPlaylistDialog;
import app.model.AudioSetHolder;
import app.platform.ActivityTracker;
import app.playlist.AudioDataManager;
import app.playlist.db.PlaylistDao;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDatabaseTest {

    /**
     * Clearing both singletons makes the next getInstance call build a new database and manager,
     * so no playlist or track carries over from another test.
     */
    @Before
    public void freshDatabase() {
        ActivityTracker.getInstance().register(RuntimeEnvironment.getApplication(), null);
        DatabaseHelper.instance = null;
        AudioDataManager.instance = null;
    }

    /**
     * Ids run 1..n in argument order and each path is /music/<title>.mp3. Duration is 1000 per
     * character of the title, so "three" gets 5000, which is the value checked at the end of the
     * test.
     */
    private static List<AudioItem> tracks(String... titles) {
        List<AudioItem> list = new ArrayList<>();
        for (String title : titles) {
            AudioItem item = new AudioItem();
            item.id = list.size() + 1;
            item.title = title;
            item.path = "/music/" + title + ".mp3";
            item.duration = 1000 * item.title.length();
            list.add(item);
        }
        return list;
    }

    private static List<String> titles(List<AudioItem> items) {
        List<String> titles = new ArrayList<>();
        for (AudioItem item : items) {
            titles.add(item.title);
        }
        return titles;
    }

    @Test
    public void aNewPlaylistKeepsEachTrackOnceInTheOrderAdded() {
        // Collects every event the manager sends out. The test expects the first one to be an
        // AudioSetHolder that wraps the new playlist set.
        final List<Object> events = new ArrayList<>();
        AudioDataManager.getInstance().listeners.add(new MusicEventListener() {
            @Override
            public void onMusicChanged() {
            }

            @Override
            public void onMusicEvent(Object event) {
                events.add(event);
            }
        });
        // created as the new-playlist dialog does it; the lists hear of it through the library
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        // The task is given the dialog, and the dialog needs an activity. A plain BaseActivity
        // built by Robolectric is enough here.
        dialog.activity = Robolectric.buildActivity(BaseActivity.class).get();
        PlaylistDao dao = AudioDataManager.getInstance().playlistDao;
        // run() is called directly, so the playlist exists before the next line checks for it.
        new CreatePlaylistTask(dialog, dao, "Party").run();
        assertTrue(dao.playlistExists("Party"));
        AudioItemSet playlist = ((AudioSetHolder) events.get(0)).set;

        List<AudioItem> tracks = tracks("one", "two", "three");
        // Traced: adding [one, two] stores 2. Adding [two, three] then stores only three and
        // returns 1. Adding [three] again returns 0.
        assertEquals(2, dao.addItems(tracks.subList(0, 2), playlist));
        // a track already in it is skipped; nothing new gives 0 ("already in the list")
        assertEquals(1, dao.addItems(tracks.subList(1, 3), playlist));
        assertEquals(0, dao.addItems(tracks.subList(2, 3), playlist));

        List<AudioItem> stored = DatabaseHelper.getInstance().queryItems(playlist);
        // Compared with equals against the items passed in, so the stored rows must come back in
        // the order they were added.
        assertEquals(tracks, stored);
        assertEquals(Arrays.asList("one", "two", "three"), titles(stored));
        assertEquals(5000, stored.get(2).duration);
        // folderPath is never set by tracks(), so the store has to derive it from the path:
        // /music/three.mp3 gives /music.
        assertEquals("/music", stored.get(2).folderPath);
    }

}
