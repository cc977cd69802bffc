package privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.prisario.mix.data.AudioItem;

import java.io.File;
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
import app.platform.FileUtils;
import app.playlist.filter.ItemFilter;
import app.util.AppUtils;
import lib.core.app.audio.edit.ClipSegment;
import lib.core.app.audio.edit.ClipSource;

@RunWith(RobolectricTestRunner.class)
public class PathRulesTest {

    @Before
    public void attach() {
        ActivityTracker.getInstance().register(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void theRecordingsListShowsTheFolderTheRecorderSavesTo() {
        // the recorder saves into resolveFolder(name); the scanner keeps each file's folder path
        String saved = ViewUtils.resolveFolder("Output") + "/mix_1.wav";
        AudioItem recording = new AudioItem();
        recording.path = saved;
        recording.folderPath = FileUtils.getFolderPath(saved);
        AudioItem beat = new AudioItem();
        beat.path = ViewUtils.resolveFolder("Beat") + "/beat_1.wav";
        beat.folderPath = FileUtils.getFolderPath(beat.path);
        assertEquals(Collections.singletonList(recording),
                ItemFilter.create(AppUtils.createFolderSet("Output")).filter(Arrays.asList(recording, beat)));
    }

    @Test
    public void outputFoldersExistApartAndReachTheMediaStoreRelative() {
        String mix = ViewUtils.getMixDir();
        String ringtone = ViewUtils.getRingtoneDir();
        assertTrue(new File(mix).isDirectory());
        assertTrue(new File(ringtone).isDirectory());
        assertNotEquals(mix, ringtone);
        // the mixer checks a new name against the folder it saves into
        assertEquals(mix, AppUtils.getOutputDirectory());
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals("Music/DJMusicGrid/Mix/", FileUtils.getRelativePath(root + "/Music/DJMusicGrid/Mix/a.mp3"));
        assertEquals("/other/a.mp3", FileUtils.getRelativePath("/other/a.mp3"));
    }

    @Test
    public void fileNameRules() {
        assertEquals("song", FileUtils.getTitle("/a/b.c/song.mp3"));
        assertEquals(".hidden", FileUtils.getTitle("/a/.hidden"));
        assertEquals("mp3", FileUtils.getExtension("/a/b.c/song.mp3", false));
        assertEquals(".mp3", FileUtils.getExtension("/a/b.c/song.mp3", true));
        // a dot in a folder name is no extension
        assertEquals("", FileUtils.getExtension("/a/b.c/song", false));
        assertEquals("/a/b.c", FileUtils.getParentPath("/a/b.c/song.mp3"));
        assertEquals("/", FileUtils.getParentPath("/song.mp3"));
    }

    private static List<String> spans(List<ClipSegment> segments) {
        List<String> spans = new ArrayList<>();
        for (ClipSegment segment : segments) {
            spans.add(segment.start + "+" + segment.length);
        }
        return spans;
    }

    @Test
    public void trimKeepsCutsOrPastesTheMarkedPart() {
        ClipSource source = new ClipSource("/m/a.mp3", "/m/a.wav", 44100, 2, 10_000);
        List<ClipSegment> kept = ViewUtils.buildSegments(source, 2000, 5000, 10_000, true);
        assertEquals(Arrays.asList("2000+3000"), spans(kept));
        assertEquals(Arrays.asList("0+2000", "5000+5000"), spans(ViewUtils.buildSegments(source, 2000, 5000, 10_000, false)));
        // an empty part is left out
        assertEquals(Arrays.asList("5000+5000"), spans(ViewUtils.buildSegments(source, 0, 5000, 10_000, false)));
        assertEquals(Arrays.asList("0+4000", "2000+3000", "4000+6000"), spans(ViewUtils.insertSegments(source, 4000, 10_000, kept)));
    }
}
