/*
 * Robolectric tests of AudioDao on the test application. One row is followed through insert,
 * lookup by path, rename, duration update and delete. A listing checks which rows queryAllAudios
 * returns and which it drops.
 */
package app.audio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prisario.ringtone.entity.Audio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.platform.ActivityTracker;

@RunWith(RobolectricTestRunner.class)
public class AudioDaoTest {
    private AudioDao dao;

    @Before
    public void openTable() {
        // Registered before the DAO is built, the same order in every test.
        ActivityTracker.getInstance().register(RuntimeEnvironment.getApplication(), null);
        dao = new AudioDao(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds an entity with a fixed duration of 1000. parentPath and extension are left unset, so
     * the assertions on them show that the DAO derives them from the path.
     */
    private static Audio audio(long id, String title, String path, int state) {
        Audio audio = new Audio();
        audio.id = id;
        audio.title = title;
        audio.path = path;
        audio.duration = 1000;
        audio.state = state;
        return audio;
    }

    @Test
    public void aRowIsFoundByPathRenamedUpdatedAndDeleted() {
        dao.insertAudios(Collections.singletonList(audio(7, "old", "/music/old.mp3", 0)));
        Audio stored = dao.getAudioByPath("/music/old.mp3");
        assertEquals("old", stored.title);
        // Derived from the path: /music/old.mp3 gives the parent /music and the extension mp3.
        assertEquals("/music", stored.parentPath);
        assertEquals("mp3", stored.extension);

        // The rename moves the row to the new path and keeps id 7, so a lookup by the old path
        // then returns null.
        dao.rename(stored, "new", "/ringtones/new.mp3");
        assertNull(dao.getAudioByPath("/music/old.mp3"));
        Audio renamed = dao.getAudioByPath("/ringtones/new.mp3");
        assertEquals(7, renamed.id);
        assertEquals("new", renamed.title);
        assertEquals("/ringtones", renamed.parentPath);

        // Changes only the duration, from 1000 to 5000, which a fresh lookup by path then reads
        // back.
        dao.updateDuration(renamed, 5000);
        assertEquals(5000, dao.getAudioByPath("/ringtones/new.mp3").duration);
        dao.delete(Collections.singletonList(renamed));
        assertNull(dao.getAudioByPath("/ringtones/new.mp3"));
    }

    @Test
    public void theListHoldsReadyFilesThatStillExist() throws IOException {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File kept = new File(dir, "b.mp3");
        File rendering = new File(dir, "c.mp3");
        kept.createNewFile();
        rendering.createNewFile();
        // Three rows: b has state 0 and its file exists, c has state 1 and its file exists, and a
        // has state 0 but its file was never created.
        dao.insertAudios(Arrays.asList(
                audio(1, "b", kept.getPath(), 0),
                audio(2, "c", rendering.getPath(), 1),
                audio(3, "a", new File(dir, "gone.mp3").getPath(), 0)));
        List<String> listed = new ArrayList<>();
        for (Audio audio : dao.queryAllAudios()) {
            listed.add(audio.path);
        }
        // Only b is listed. c is left out by its state 1, and a is left out by its missing file.
        assertEquals(Collections.singletonList(kept.getPath()), listed);
        // the row of the file that is gone is dropped; the one still rendering stays
        assertNull(dao.getAudioByPath(new File(dir, "gone.mp3").getPath()));
        assertEquals("c", dao.getAudioByPath(rendering.getPath()).title);
    }
}
