/*
 * Moves a recording into the target folder, creating the folder if needed and keeping the source's
 * file name, then asks the media scanner to index it. Returns the absolute path, or null when the
 * folder can't be made or the copy fails.
 */
package app.data.save;

import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.platform.ActivityTracker;
import app.platform.FileUtils;
import app.platform.Logger;
import privacy.ViewUtils;

/**
 * Before Android Q: the file is moved into the folder by path and handed to the media scanner.
 */
public class LegacyRecordSaver implements RecordSaver {

    @Override
    public String save(String sourcePath, String folder) {
        File source = new File(sourcePath);
        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, source.getName());
        // renameTo fails across file systems, so the file is then copied by streams, and the
        // source is deleted only after the copy succeeds.
        if (!source.renameTo(target)) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(source);
                out = new FileOutputStream(target);
                ViewUtils.copy(in, out);
            } catch (IOException e) {
                Logger.error("LegacyRecordSaver", e);
                return null;
            } finally {
                ViewUtils.closeQuietly(in);
                ViewUtils.closeQuietly(out);
            }
            FileUtils.delete(source);
        }
        // The scan runs asynchronously with no callback, so the path returns before the media
        // store may list it.
        MediaScannerConnection.scanFile(ActivityTracker.getInstance().application,
                new String[]{target.getAbsolutePath()}, null, null);
        return target.getAbsolutePath();
    }
}
