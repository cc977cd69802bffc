/*
 * Stores and reads playlist rows through the shared DatabaseHelper singleton, opening the database
 * through helper.openHelper and releasing it in a finally block on every path. Adding items reads
 * the playlist's existing audio ids first, then inserts only unseen items into playlist_map inside
 * one transaction and returns an inserted count. That count is the input getResultMessage turns
 * into a localized message. Listing a set's items loads them from the helper, narrows them with
 * the ItemFilter that ItemFilter.create picks for the set, and sorts them with AudioDataManager's
 * current comparator.
 */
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
    public int addItems(List<AudioItem> list, AudioItemSet playlist)
    {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
            db = helper.openHelper.openDatabase();
            // The transaction is marked successful only after at least one item was queued for
            // insert; an exception before that leaves it unmarked.
            db.beginTransaction();
            HashSet<Long> existingIds = new HashSet<>();
            // playlist.id is a number, so it is concatenated into the SQL rather than bound as an
            // argument.
            cursor = db.rawQuery("select a_id from playlist_map where p_id = " + playlist.id, null);
            int inserted = 0;
            if (cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    existingIds.add(cursor.getLong(0));
                }
            }
            // Closed before the inserts start; finally also passes the same cursor to
            // ViewUtils.closeCursor, which covers exceptions thrown before this line.
            cursor.close();
            ArrayList<AudioItem> newItems = new ArrayList<>();
            for (AudioItem audioitem : list)
            {
                // existingIds is not updated inside this loop, so an id that appears twice in list
                // is queued twice.
                if (!existingIds.contains(audioitem.id))
                {
                    newItems.add(audioitem);
                }
            }
            if (!newItems.isEmpty())
            {
                for (AudioItem newItem : newItems)
                {
                    ContentValues values = new ContentValues();
                    values.put("p_id", Long.valueOf(playlist.id));
                    values.put("a_id", Long.valueOf(newItem.id));
                    values.put("title", newItem.title);
                    values.put("album", newItem.album);
                    values.put("album_Id", Long.valueOf(newItem.albumId));
                    values.put("artist", newItem.artist);
                    values.put("data", newItem.path);
                    values.put("duration", Integer.valueOf(newItem.duration));
                    // Mutates the caller's item: an order of 0 becomes Integer.MAX_VALUE, so e.g.
                    // items with orders 0, 3 and 7 store sort values MAX_VALUE, 3 and 7.
                    if (newItem.order == 0)
                    {
                        newItem.order = Integer.MAX_VALUE;
                    }
                    values.put("sort", Integer.valueOf(newItem.order));
                    // SQLiteDatabase.insert returns -1 for a row it could not write; such rows are
                    // skipped in the count, so the result can be below newItems.size().
                    if (db.insert("playlist_map", null, values) != -1L)
                    {
                        inserted++;
                    }
                }
                db.setTransactionSuccessful();
            }
            // Returns 0 when every item was already in the playlist, which getResultMessage maps
            // to the already-contains text.
            return inserted;
        }
        catch (Exception exception)
        {
            Logger.error(helper.getClass().getSimpleName(), exception);
            // Any exception, including a failed open or query, yields -1, the failure code
            // getResultMessage expects.
            return -1;
        }
        finally
        {
            ViewUtils.closeCursor(cursor);
            ViewUtils.closeDatabase(db);
            // Pairs with openDatabase above, so each call releases what it opened even when it
            // fails.
            helper.openHelper.closeDatabase();
        }
    }

    public boolean playlistExists(String name)
    {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        boolean exists = false;
        Cursor cursor = null;
        try
        {
            // The name is bound as a query argument, so quotes in it need no escaping.
            cursor = helper.openHelper.openDatabase().rawQuery("select count([_id]) from playlist where [name] = ?", new String[] {
                name
            });
            // Stays false when there is no row, the count is zero or the query threw.
            if (cursor != null && cursor.moveToNext() && cursor.getInt(0) > 0)
            {
                exists = true;
            }
        }
        catch (Exception exception)
        {
            Logger.error(helper.getClass().getSimpleName(), exception);
        }
        finally
        {
            ViewUtils.closeCursor(cursor);
            helper.openHelper.closeDatabase();
        }
        return exists;
    }

    public List<AudioItem> sortAndFilter(AudioItemSet set)
    {
        List<AudioItem> list = DatabaseHelper.getInstance().queryItems(set);
        ItemFilter filter = ItemFilter.create(set);
        SortComparator comparator = AudioDataManager.getInstance().sortComparator;
        // For a PassThroughFilter the result is the same list queryItems returned, so the sort
        // below reorders that list in place.
        List filtered = filter.filter(list);
        // Collections.sort is stable, so items the comparator treats as equal keep their filtered
        // order.
        Collections.sort(filtered, comparator);
        return filtered;
    }

    public PlaylistDao()
    {
    }

    /**
     * result is an addItems result: -1 shows the failure text and 0 the already-contains text. For a
     * positive result, queue sets and -6 each get their own success text, checked in that order.
     */
    public static String getResultMessage(Context context, int sourceType, int result)
    {
        int messageRes;
        if (result == -1)
        {
            messageRes = R.string.failed;
        } else
        if (result == 0)
        {
            messageRes = R.string.list_contains_music;
        } else
        if (AppUtils.isQueueSet(sourceType))
        {
            messageRes = R.string.add_to_queue_succeed;
        } else
        if (sourceType == -6)
        {
            messageRes = R.string.add_to_list_succeed;
        } else
        {
            messageRes = R.string.succeed;
        }
        return context.getString(messageRes);
    }
}
