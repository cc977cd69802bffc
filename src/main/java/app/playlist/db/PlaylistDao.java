package app.playlist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.util.AppUtils;
import app.platform.Logger;
import app.playlist.AudioDataManager;
import app.playlist.database.DatabaseHelper;
import app.playlist.filter.ItemFilter;
import app.playlist.filter.sort.SortComparator;
import privacy.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import mix.music.djing.remix.song.R;

public class PlaylistDao
{

    // Adds the items not yet in the playlist; returns how many were inserted, or -1 on error
    public int addItems(List<AudioItem> list, AudioItemSet audioitemset)
    {
        DatabaseHelper databasehelper = DatabaseHelper.getInstance();
        Cursor cursor = null;
        SQLiteDatabase sqlitedatabase = null;
        try
        {
            sqlitedatabase = databasehelper.openHelper.openDatabase();
            sqlitedatabase.beginTransaction();
            HashSet<Long> hashset = new HashSet<>();
            // Collects the item ids already in this playlist, so that those items are skipped
            // below.
            cursor = sqlitedatabase.rawQuery("select a_id from playlist_map where p_id = " + audioitemset.id, null);
            int i = 0;
            if (cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    hashset.add(cursor.getLong(0));
                }
            }
            cursor.close();
            ArrayList<AudioItem> arraylist = new ArrayList<>();
            // Only ids already stored are excluded. An item that appears twice in the input list
            // is inserted twice.
            for (AudioItem audioitem : list)
            {
                if (!hashset.contains(audioitem.id))
                {
                    arraylist.add(audioitem);
                }
            }
            // With nothing new, the transaction is never marked successful and 0 is returned.
            if (!arraylist.isEmpty())
            {
                for (AudioItem audioitem1 : arraylist)
                {
                    ContentValues contentvalues = new ContentValues();
                    contentvalues.put("p_id", Long.valueOf(audioitemset.id));
                    contentvalues.put("a_id", Long.valueOf(audioitem1.id));
                    contentvalues.put("title", audioitem1.title);
                    contentvalues.put("album", audioitem1.album);
                    contentvalues.put("album_Id", Long.valueOf(audioitem1.albumId));
                    contentvalues.put("artist", audioitem1.artist);
                    contentvalues.put("data", audioitem1.path);
                    contentvalues.put("duration", Integer.valueOf(audioitem1.duration));
                    // An order of 0 becomes Integer.MAX_VALUE, which sorts after every set order.
                    // This also changes the caller's AudioItem.
                    if (audioitem1.order == 0)
                    {
                        audioitem1.order = Integer.MAX_VALUE;
                    }
                    contentvalues.put("sort", Integer.valueOf(audioitem1.order));
                    // A failed insert returns -1, so it is simply not counted. It does not stop
                    // the remaining inserts.
                    if (sqlitedatabase.insert("playlist_map", null, contentvalues) != -1L)
                    {
                        i++;
                    }
                }
                sqlitedatabase.setTransactionSuccessful();
            }
            // This count feeds getResultMessage: -1 means failure, 0 means everything was already
            // present, and a positive value means success.
            return i;
        }
        catch (Exception exception)
        {
            Logger.error(databasehelper.getClass().getSimpleName(), exception);
            return -1;
        }
        finally
        {
            ViewUtils.closeCursor(cursor);
            ViewUtils.closeDatabase(sqlitedatabase);
            databasehelper.openHelper.closeDatabase();
        }
    }

    /**
     * True only when a playlist with exactly this name exists. On an error the exception is logged
     * and false is returned.
     */
    public boolean playlistExists(String s)
    {
        DatabaseHelper databasehelper = DatabaseHelper.getInstance();
        boolean flag = false;
        Cursor cursor = null;
        try
        {
            cursor = databasehelper.openHelper.openDatabase().rawQuery("select count([_id]) from playlist where [name] = ?", new String[] {
                s
            });
            if (cursor != null && cursor.moveToNext() && cursor.getInt(0) > 0)
            {
                flag = true;
            }
        }
        catch (Exception exception)
        {
            Logger.error(databasehelper.getClass().getSimpleName(), exception);
        }
        finally
        {
            ViewUtils.closeCursor(cursor);
            databasehelper.openHelper.closeDatabase();
        }
        return flag;
    }

    /**
     * Loads the set's rows, filters them by sourceType and sorts them with the shared comparator.
     * For sourceType -6 the list from queryItems itself is sorted in place.
     */
    public List<AudioItem> sortAndFilter(AudioItemSet audioitemset)
    {
        List<AudioItem> list = DatabaseHelper.getInstance().queryItems(audioitemset);
        ItemFilter itemfilter = ItemFilter.create(audioitemset);
        SortComparator sortcomparator = AudioDataManager.getInstance().sortComparator;
        List list1 = itemfilter.filter(list);
        Collections.sort(list1, sortcomparator);
        return list1;
    }

    public PlaylistDao()
    {
    }

    /**
     * j is an addItems result: -1 shows the failure text and 0 the already-contains text. For a
     * positive j, queue sets and -6 each get their own success text, checked in that order.
     */
    public static String getResultMessage(Context context, int i, int j)
    {
        int k;
        if (j == -1)
        {
            k = R.string.failed;
        } else
        if (j == 0)
        {
            k = R.string.list_contains_music;
        } else
        if (AppUtils.isQueueSet(i))
        {
            k = R.string.add_to_queue_succeed;
        } else
        if (i == -6)
        {
            k = R.string.add_to_list_succeed;
        } else
        {
            k = R.string.succeed;
        }
        return context.getString(k);
    }
}
