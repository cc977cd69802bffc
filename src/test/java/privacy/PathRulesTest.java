/*
 * Checks the app's output folder rules: the mix and ringtone folders exist as separate
 * directories, AppUtils saves into the mix folder, and FileUtils.getRelativePath turns a path
 * under external storage into a folder relative to its root while leaving other paths unchanged.
 */
package privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.platform.ActivityTracker;
import app.platform.FileUtils;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PathRulesTest {

    @Before
    public void attach() {
        // Registers the Application with ActivityTracker before each test; the path helpers are
        // only called after this.
        ActivityTracker.getInstance().register(RuntimeEnvironment.getApplication(), null);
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
        // The storage root and the file name are both dropped, leaving the folder with a trailing
        // slash.
        assertEquals("Music/DJMusicGrid/Mix/", FileUtils.getRelativePath(root + "/Music/DJMusicGrid/Mix/a.mp3"));
        // A path outside external storage comes back unchanged.
        assertEquals("/other/a.mp3", FileUtils.getRelativePath("/other/a.mp3"));
    }

}
