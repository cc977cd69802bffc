/*
 * Queries the media store for the file paths of external audio entries so the scan can skip files
 * already indexed. The mediaPaths cache is filled lazily under lock by DirectoryScanTask.
 */
package app.audio.scan;

import android.database.Cursor;
import android.provider.MediaStore;

import app.platform.ActivityTracker;
import app.platform.Logger;
import privacy.ViewUtils;

import java.util.HashSet;
import java.util.Set;

public class MusicFileFinder {

    public Set<String> mediaPaths;
    public final byte[] lock = new byte[0];

    /**
     * A failed query is logged and whatever paths were read are returned, possibly none, so the
     * scan then treats every audio file as unindexed.
     */
    public final Set<String> findAudioPaths() {
        Set<String> uriSet = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = ActivityTracker.getInstance().application.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    uriSet.add(cursor.getString(0));
                }
            }
        } catch (Exception exception) {
            Logger.error("MusicFileFinder", exception);
        } finally {
            ViewUtils.closeCursor(cursor);
        }
        return uriSet;
    }
}
