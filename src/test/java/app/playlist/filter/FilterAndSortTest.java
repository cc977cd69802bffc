/*
 * Covers two pieces of list logic with no Android runtime. ItemFilter.create chooses a filter from
 * an AudioItemSet's sourceType and then applies it to a list. SortComparator.create builds a
 * comparator from a sort type and a flag. Small helpers build the items, the set and the sorted
 * title lists, so each assertion is a single line.
 */
package app.playlist.filter;

import static org.junit.Assert.assertEquals;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import app.playlist.filter.sort.SortComparator;

public class FilterAndSortTest {

    /**
     * path is built from folder and title, so the items under /m/x and /m/x/sub have distinct
     * paths as well as distinct folders.
     */
    private static AudioItem item(String title, String album, String artist, String folder, int duration, long date) {
        AudioItem item = new AudioItem();
        item.title = title;
        item.album = album;
        item.artist = artist;
        item.folderPath = folder;
        item.path = folder + "/" + title + ".mp3";
        item.duration = duration;
        item.date = date;
        return item;
    }

    /**
     * Fills only the set fields a given filter might read and leaves the rest at their defaults,
     * so each case passes null for the fields it does not use.
     */
    private static List<AudioItem> filter(int sourceType, String name, String path, String title, List<AudioItem> items) {
        AudioItemSet set = new AudioItemSet();
        set.sourceType = sourceType;
        set.name = name;
        set.path = path;
        set.title = title;
        return ItemFilter.create(set).filter(items);
    }

    @Test
    public void theSetTypeChoosesTheFilter() {
        AudioItem a = item("a", "Live", "Ann", "/m/x", 0, 0);
        AudioItem b = item("b", "Studio", "Bob", "/m/y", 0, 0);
        AudioItem c = item("c", null, null, "/m/x/sub", 0, 0);
        List<AudioItem> all = Arrays.asList(a, b, c);
        // Only a has the album "Live", so with -2 the name is matched against the album.
        assertEquals(Collections.singletonList(a), filter(-2, "Live", null, null, all));
        // Only b has the artist "Bob", so with -3 the name is matched against the artist.
        assertEquals(Collections.singletonList(b), filter(-3, "Bob", null, null, all));
        // With -4, c in /m/x/sub is dropped while a in /m/x is kept, so the folder match does not
        // take in subfolders.
        assertEquals(Collections.singletonList(a), filter(-4, null, "/m/x", null, all));
        // Types -1 and -6 return the whole list unchanged, whatever the name.
        assertEquals(all, filter(-1, "Tracks", null, null, all));
        assertEquals(all, filter(-6, "Playlist", null, null, all));
    }

    private static List<String> sorted(List<AudioItem> items, int type, boolean flag) {
        // Sorts a copy, so the fixed-size Arrays.asList input keeps its order for the next call.
        List<AudioItem> list = new ArrayList<>(items);
        Collections.sort(list, SortComparator.create(type, flag));
        List<String> titles = new ArrayList<>();
        for (AudioItem item : list) {
            titles.add(item.title);
        }
        return titles;
    }

    @Test
    public void sortTypesAndDirections() {
        List<AudioItem> items = Arrays.asList(
                item("cherry", null, null, "/m", 2000, 30),
                item("apple", null, null, "/m", 3000, 10),
                item("banana", null, null, "/m", 1000, 20));
        // the sort menu's defaults: title A to Z, date newest first, duration shortest first
        assertEquals(Arrays.asList("apple", "banana", "cherry"), sorted(items, 0, false));
        // Type 2 with true follows the dates 30, 20, 10, giving cherry, banana, apple, which is
        // newest first.
        assertEquals(Arrays.asList("cherry", "banana", "apple"), sorted(items, 2, true));
        // Type 1 with false follows the durations 1000, 2000, 3000, giving banana, cherry, apple.
        assertEquals(Arrays.asList("banana", "cherry", "apple"), sorted(items, 1, false));
        // picking the same type again turns the order round
        assertEquals(Arrays.asList("cherry", "banana", "apple"), sorted(items, 0, true));
    }
}
