/*
 * Deletes a media source's file through AppUtils.deleteRecursive, then removes its media row; the
 * boolean result tells the pool whether to count the entry.
 */
package app.util.operation;

import android.content.Context;
import android.net.Uri;

import app.media.MediaSource;
import app.platform.Logger;
import app.util.AppUtils;

/** Deletes the source's file and its media row. */
public class OperationItem<T extends MediaSource> extends MediaEntry<T> {

    public OperationItem(T source) {
        super(source);
    }

    @Override
    public boolean perform(Context context, OperationPool pool) {
        // A failed file delete returns before the row is touched, and the pool leaves the entry
        // out of its results.
        if (!AppUtils.deleteRecursive(source.getPath(), pool)) {
            return false;
        }
        Uri uri = source.getUri(1);
        if (uri != null) {
            try {
                context.getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                Logger.error("OperationItem", e);
            }
        }
        return true;
    }
}
