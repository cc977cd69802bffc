/*
 * Builds album, artist and folder sets from four in-memory tracks. Each set is compared by name,
 * title, count, size and path after sorting with AudioSetSorter.COMPARATOR.
 */
package app.data.group;

import static org.junit.Assert.assertEquals;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AudioSetBuilderTest {

    private static AudioItem item(String album, String artist, String folder, long albumId) {
        AudioItem item = new AudioItem();
        item.album = album;
        item.artist = artist;
        item.folderPath = folder;
        item.albumId = albumId;
        return item;
    }

    private static List<String> describe(List<AudioItemSet> sets) {
        // Sorts the builder's result in place, so each builder must return a mutable list.
        Collections.sort(sets, AudioSetSorter.COMPARATOR);
        List<String> lines = new ArrayList<>();
        for (AudioItemSet set : sets) {
            lines.add(set.name + "|" + set.title + "|" + set.count + "|" + set.size + "|" + set.path);
        }
        return lines;
    }

    @Test
    public void setsGroupTracksByKeyCountThemAndSortByNameIgnoringCase() {
        // Two tracks share the album live, with album ids 7 and 8; two are by Ann; two sit in each
        // of two folders both named Live.
        List<AudioItem> items = Arrays.asList(
                item("live", "Bob", "/m/b/Live", 7),
                item("Studio", "Ann", "/m/a/Live", 9),
                item("live", "Ann", "/m/b/Live", 8),
                item("Acoustic", "Cid", "/m/a/Live", 5));
        // an album is one set whatever its artists; its second line and cover are its first track's
        assertEquals(Arrays.asList("Acoustic|Cid|1|5|null", "live|Bob|2|7|null", "Studio|Ann|1|9|null"),
                describe(new AlbumSetBuilder().build(items)));
        // Artist sets have a null second line. Size is the first matching track's album id, for
        // example 9 for Ann, taken from her Studio track, and Ann counts 2.
        assertEquals(Arrays.asList("Ann|null|2|9|null", "Bob|null|1|7|null", "Cid|null|1|5|null"),
                describe(new ArtistSetBuilder().build(items)));
        // two folders of one name stay apart, each under its full path
        assertEquals(Arrays.asList("Live|/m/b/Live|2|0|/m/b/Live", "Live|/m/a/Live|2|0|/m/a/Live"),
                describe(new FolderSetBuilder().build(items)));
    }
}
