/*
 * Copies a recording into a shared folder through MediaStore, then removes the private copy. save
 * builds the row from the target path, inserts it as pending into the audio collection, streams
 * the source file into it, and only after a good copy clears the pending flag and deletes the
 * source. A failed insert or copy returns null and keeps the source; a failed copy also drops the
 * new row.
 */
package app.data.save;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.platform.ActivityTracker;
import app.platform.FileUtils;
import app.platform.Logger;
import privacy.ViewUtils;

/**
 * From Android Q: the file is written into the folder through a pending media store entry, then
 * the recorded copy is deleted.
 */
public class ScopedRecordSaver implements RecordSaver {

    @Override
    public String save(String sourcePath, String folder) {
        File source = new File(sourcePath);
        String targetPath = folder + "/" + source.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, source.getName());
        values.put(MediaStore.MediaColumns.TITLE, FileUtils.getTitle(targetPath));
        values.put(MediaStore.MediaColumns.MIME_TYPE, ViewUtils.getMimeType(source.getName()));
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, FileUtils.getRelativePath(targetPath));
        // A pending row stays out of other apps' view until the flag is set back to 0 below.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        ContentResolver resolver = ActivityTracker.getInstance().application.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = resolver.openOutputStream(uri);
            ViewUtils.copy(in, out);
        } catch (IOException e) {
            Logger.error("ScopedRecordSaver", e);
            // Removes the half-written row so no empty entry is left behind.
            resolver.delete(uri, null, null);
            return null;
        } finally {
            ViewUtils.closeQuietly(in);
            ViewUtils.closeQuietly(out);
        }
        // Cleared so the update changes only IS_PENDING and leaves the rest of the row as
        // inserted.
        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
        // The source is deleted only once the copy is published.
        FileUtils.delete(source);
        return targetPath;
    }
}
