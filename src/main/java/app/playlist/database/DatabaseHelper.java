/*
 * Opens the playlist SQLite database through one shared DbProvider, so its open count covers every
 * caller, and reads a set's stored tracks into AudioItems. queryItems opens the database, maps
 * each row in select-list order, and closes the cursor and its database use in finally. The schema
 * is created once, when the file is first made.
 */
package app.playlist.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.platform.ActivityTracker;
import app.platform.FileUtils;
import app.platform.Logger;
import app.platform.database.DbProvider;
import privacy.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlist database: table playlist (_id, name, setup_time) and table playlist_map, one row
 * per track of a playlist (p_id the playlist, or -8 / -9 for the deck queues).
 */
public class DatabaseHelper {
    public static volatile DatabaseHelper instance;
    /** The same provider under each name its callers use. */
    public final DbProvider openHelper, dbManager, helper;

    public DatabaseHelper(Context context) {
        // All three fields refer to one provider, so opens and closes through any of them count
        // against the same helper.
        openHelper = dbManager = helper = new DbProvider(new PlaylistOpenHelper(context));
    }

    public static DatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    // The application context is used, so the singleton does not hold on to an
                    // activity.
                    instance = new DatabaseHelper(ActivityTracker.getInstance().application);
                }
            }
        }
        return instance;
    }

    /** The tracks stored under the set's id, in their stored order. */
    public List<AudioItem> queryItems(AudioItemSet set) {
        List<AudioItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // openDatabase raises the provider's open count; the closeDatabase in finally lowers
            // it again.
            cursor = openHelper.openDatabase().rawQuery("select a_id, title, album, album_Id, artist, data, duration, sort"
                    + " from playlist_map where p_id = ? order by sort asc, _id asc", new String[]{String.valueOf(set.id)});
            while (cursor.moveToNext()) {
                AudioItem item = new AudioItem();
                // The getter indexes follow the select list, so changing that list means
                // renumbering these reads.
                item.id = cursor.getLong(0);
                item.title = cursor.getString(1);
                item.album = cursor.getString(2);
                item.albumId = cursor.getLong(3);
                item.artist = cursor.getString(4);
                item.path = cursor.getString(5);
                item.duration = cursor.getInt(6);
                item.order = cursor.getInt(7);
                // folderPath is not stored in the table and is derived from the file path on every
                // read.
                item.folderPath = FileUtils.getFolderPath(item.path);
                list.add(item);
            }
        } catch (Exception e) {
            // Any failure is logged and the rows read up to that point, possibly none, are
            // returned.
            Logger.error(getClass().getSimpleName(), e);
        } finally {
            // The cursor is closed before the database use is released, because the provider may
            // close the helper when its count reaches zero.
            ViewUtils.closeCursor(cursor);
            openHelper.closeDatabase();
        }
        return list;
    }

    public static class PlaylistOpenHelper extends SQLiteOpenHelper {
        public PlaylistOpenHelper(Context context) {
            // Version 1 with no cursor factory; SQLiteOpenHelper runs onCreate only when
            // playlist.db does not exist yet.
            super(context, "playlist.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table playlist (_id integer primary key autoincrement, name text, setup_time integer)");
            db.execSQL("create table playlist_map (_id integer primary key autoincrement, p_id integer, a_id integer,"
                    + " title text, album text, album_Id integer, artist text, data text, duration integer, sort integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
