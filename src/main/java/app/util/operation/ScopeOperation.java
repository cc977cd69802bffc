/*
 * Renames a media source's file on disk, taking getDisplayName as the full destination path, then
 * points its media row at the new file. OperationPool calls perform for each entry off the main
 * thread and keeps the entries that return true.
 */
package app.util.operation;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import app.media.MediaSource;
import app.platform.FileUtils;
import app.platform.Logger;

/** Renames the source's file to its display name (the new path) and updates its media row. */
public class ScopeOperation<T extends MediaSource> extends MediaEntry<T> {

    public ScopeOperation(T source) {
        super(source);
    }

    @Override
    public boolean perform(Context context, OperationPool pool) {
        return renameMedia(context, pool);
    }

    public boolean renameMedia(Context context, OperationPool pool) {
        // The display name is used as the complete target path, not as a name inside the source's
        // folder.
        File target = new File(source.getDisplayName());
        // renameTo reports failure as false rather than throwing, and the entry is then left out
        // of the pool's results.
        if (!new File(source.getPath()).renameTo(target)) {
            return false;
        }
        Uri uri = source.getUri(1);
        if (uri != null) {
            try {
                // DATA, DISPLAY_NAME and TITLE are rewritten together so the row matches the moved
                // file; the title comes from FileUtils.getTitle on the new name.
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, target.getName());
                values.put(MediaStore.MediaColumns.TITLE, FileUtils.getTitle(target.getName()));
                context.getContentResolver().update(uri, values, null, null);
            } catch (Exception e) {
                Logger.error("ScopeOperation", e);
            }
        }
        return true;
    }
}
