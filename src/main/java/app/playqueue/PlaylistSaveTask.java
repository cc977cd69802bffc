/*
 * Writes a snapshot of queue items to the playlist_map table in one transaction. It first deletes
 * every row for the task's playlist id, then inserts one row per item with its track fields and a
 * sort position starting at 1. Any exception is logged and the transaction is never marked
 * successful, so when it ends, the delete and the inserts are discarded together. The database is
 * closed in finally either way.
 */
package app.playqueue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mix.data.AudioItem;

import app.playlist.database.DatabaseHelper;
import app.platform.Logger;
import privacy.ViewUtils;

import java.util.Iterator;
import java.util.List;

public final class PlaylistSaveTask implements Runnable {
    public final QueueSaveTask saveTask;
    /**
     * A copy made by QueueSaveTask, so this background write never reads the live queue list.
     */
    public final List items;

    @Override
    public final void run() {
        QueueSaveTask queueSaveTask = this.saveTask;
        List list = this.items;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        long playlistId = queueSaveTask.playlistId;
        SQLiteDatabase database = null;
        try {
            database = databaseHelper.openHelper.openDatabase();
            database.beginTransaction();
            // Replace the stored queue with the current one
            database.delete("playlist_map", "p_id = " + playlistId, null);
            ContentValues values = new ContentValues();
            Iterator iterator = list.iterator();
            // sort follows list order, so the first item gets 1, the second 2, and so on.
            int sort = 1;
            while (iterator.hasNext()) {
                AudioItem item = (AudioItem) iterator.next();
                // The one ContentValues is reused, so it is cleared for each item and no field
                // carries over.
                values.clear();
                values.put("p_id", Long.valueOf(playlistId));
                values.put("a_id", Long.valueOf(item.id));
                values.put("title", item.title);
                values.put("album", item.album);
                values.put("album_Id", Long.valueOf(item.albumId));
                values.put("artist", item.artist);
                values.put("data", item.path);
                values.put("duration", Integer.valueOf(item.duration));
                values.put("sort", Integer.valueOf(sort));
                database.insert("playlist_map", null, values);
                sort++;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("DBManager", e);
        } finally {
            ViewUtils.endTransaction(database);
            databaseHelper.openHelper.closeDatabase();
        }
    }

    public PlaylistSaveTask(QueueSaveTask saveTask, List items) {
        this.saveTask = saveTask;
        this.items = items;
    }
}
