/*
 * Renames one media entry through the content resolver and reports whether any row changed. It
 * writes the file-name part of the source's display name into _display_name and a title derived by
 * FileUtils.getTitle into title. When Logger.debug is set, the uri and the outcome are logged.
 */
package app.playlist.ops;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.media.MediaSource;
import app.util.operation.OperationPool;
import app.util.operation.ScopeOperation;
import app.platform.FileUtils;
import app.platform.Logger;

import java.io.File;

public class MediaTitleUpdater<T extends MediaSource> extends ScopeOperation<T>
{

    public MediaTitleUpdater(T mediasource)
    {
        super(mediasource);
    }

    @Override
    public boolean renameMedia(Context context, OperationPool operationpool)
    {
        try
        {
            // The argument 2 is passed on to the source; AudioSource2 ignores it and returns null
            // for an item id of 0.
            Uri uri = source.getUri(2);
            if (Logger.debug)
            {
                Log.e("jorven", "doScopeOperation uri:" + uri);
            }
            ContentValues contentvalues = new ContentValues();
            // File.getName keeps only the last path part, e.g. "/a/b/song.mp3" gives "song.mp3".
            contentvalues.put("_display_name", (new File(source.getDisplayName())).getName());
            contentvalues.put("title", FileUtils.getTitle(source.getDisplayName()));
            boolean flag;
            // No selection is given, so the update targets exactly the rows the uri names; a count
            // of 0 reports false.
            if (context.getContentResolver().update(uri, contentvalues, null, null) > 0)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            if (Logger.debug)
            {
                Log.e("jorven", "doScopeOperation result:" + flag);
            }
            return flag;
        }
        catch (Exception exception)
        {
            // Any failure, including a failed uri lookup or update, is logged and reported as
            // false rather than thrown.
            Logger.error("jorven", exception);
            return false;
        }
    }
}
