package app.audio.ringtone.media;

import android.os.Environment;

import java.io.File;

/**
 * Where a folder list stands: currentFile is the folder shown (null: the list of audio folders
 * above everything), rootDir the top of the storage. backPressed tells that the last move went up.
 */
public class FileBrowser {
    public File rootDir = Environment.getExternalStorageDirectory();
    public File currentFile;
    public boolean backPressed;
    public Listener listener;
    /** Counts the listings asked for; a listing that is no longer the latest is dropped. */
    public int generation;

    public interface Listener {
    }

    /**
     * Drops the listing under way.
     */
    public void reset() {
        generation++;
    }
}
