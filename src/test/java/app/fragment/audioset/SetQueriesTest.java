/*
 * Each test clears the shared DatabaseHelper and AudioDataManager so that data does not carry over
 * between tests. Playlists are inserted straight into the playlist table and filled through the
 * playlist DAO. The pages' loadData is then called directly, with no UI. The genre test writes
 * tagged MP3 files through AppHost and reads them back through the installed media store.
 */
package app.fragment.audioset;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.platform.ActivityTracker;
import app.playlist.AudioDataManager;
import app.playlist.database.DatabaseHelper;
import testing.AppHost;

/** The lists the set pages query themselves: playlists with their track counts, and genres with their tracks. */
@RunWith(RobolectricTestRunner.class)
public class SetQueriesTest {

    @Before
    public void fresh() {
        ActivityTracker.getInstance().register(AppHost.app(), null);
        // Cleared so that getInstance builds new objects for this test's database.
        DatabaseHelper.instance = null;
        AudioDataManager.instance = null;
    }

    private static AudioItem track(long id, String title) {
        AudioItem item = new AudioItem();
        item.id = id;
        item.title = title;
        item.path = "/m/" + title + ".mp3";
        return item;
    }

    /**
     * Inserts a row with only name and setup_time, then closes the database again. Returns a set
     * with source type -6 and the new row id, the same type the page is given later.
     */
    private static AudioItemSet playlist(String name, long setupTime) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openHelper.openDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("setup_time", setupTime);
        AudioItemSet set = new AudioItemSet();
        set.sourceType = -6;
        set.id = db.insert("playlist", null, values);
        DatabaseHelper.getInstance().openHelper.closeDatabase();
        return set;
    }

    private static List<String> load(AudioSetFragment page) {
        List<String> lines = new ArrayList<>();
        // The cast is unchecked because loadData returns an untyped list.
        for (AudioItemSet set : (List<AudioItemSet>) page.loadData(null)) {
            lines.add(set.name + ":" + set.count);
        }
        return lines;
    }

    @Test
    public void playlistsComeOldestFirstWithTheirDistinctTrackCounts() {
        // Setup times are inserted out of order, 2000, 3000, 1000, so the expected order Chill,
        // Party, Empty can only come from setup_time.
        AudioItemSet party = playlist("Party", 2000);
        playlist("Empty", 3000);
        AudioItemSet chill = playlist("Chill", 1000);
        AudioDataManager.getInstance().playlistDao.addItems(Arrays.asList(track(1, "a")), chill);
        // a queue copied whole may hold a track twice: it counts once
        AudioDataManager.getInstance().playlistDao.addItems(Arrays.asList(track(1, "a"), track(2, "b"), track(1, "a")), party);
        // A page type of -6 selects the playlist query, matching the source type of the inserted
        // sets.
        AudioSetFragment page = new AudioSetFragment();
        page.audioSetType = -6;
        // Party holds tracks 1, 2, 1 and counts 2. Empty has no items and still appears, with 0.
        assertEquals(Arrays.asList("Chill:1", "Party:2", "Empty:0"), load(page));
    }

    @Test
    public void genresFromTheMediaStoreListTheirTracks() throws Exception {
        AppHost.installMediaStore();
        File music = AppHost.musicDir();
        // Two Jazz tracks and one Blues track. The durations 6, 7 and 8 are read back later as
        // duration divided by 1000 and rounded.
        AppHost.writeMp3(new File(music, "one.mp3"), 6, "Moon River", "Ann", "Live", "Jazz");
        AppHost.writeMp3(new File(music, "two.mp3"), 7, "Blue Sky", "Bob", "Live", "Blues");
        AppHost.writeMp3(new File(music, "three.mp3"), 8, "Ash Tree", "Ann", "Studio", "Jazz");
        AudioSetFragment page = new AudioSetFragment();
        page.audioSetType = -5;
        List<AudioItemSet> genres = (List<AudioItemSet>) page.loadData(null);
        // Blues comes first even though its file was written second.
        assertEquals("Blues", genres.get(0).name);
        assertEquals("Jazz", genres.get(1).name);

        AudioListFragment genre = new AudioListFragment();
        // The Jazz set from the first query selects the tracks to list.
        genre.audioSet = genres.get(1);
        List<String> tracks = new ArrayList<>();
        for (AudioItem item : (List<AudioItem>) genre.loadData(null)) {
            tracks.add(item.title + "|" + item.artist + "|" + item.album + "|" + Math.round(item.duration / 1000.0) + "|" + item.folderPath);
        }
        // Sorted here so that the assertion does not depend on the order loadData returns.
        Collections.sort(tracks);
        // Only the two Jazz tracks are listed, each with its tags, its rounded duration and the
        // music directory as its folder.
        assertEquals(Arrays.asList("Ash Tree|Ann|Studio|8|" + music.getPath(), "Moon River|Ann|Live|6|" + music.getPath()), tracks);
    }
}
