/*
 * Finishes a media deletion once OperationPool reports the outcome. It gathers the AudioItems
 * behind the finished entries. For a positive count it deletes their playlist_map rows in one
 * transaction, removes them from AudioDataManager's item list and posts the callback's items. It
 * then removes those items from the playlists of player tracks 0 and 1 and toasts success on the
 * callback's activity. Otherwise it toasts the failure text.
 */
package app.playlist.ops;

import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.mix.data.AudioItem;

import app.library.action.DeleteItemsDialog;
import app.library.action.ItemsDeleteCallback;
import app.media.MediaItem;
import app.model.ItemList;
import app.util.operation.ListEntry;
import app.util.operation.MediaEntry;
import app.util.operation.OperationPool;
import app.platform.Logger;
import app.platform.ToastUtils;
import app.player.PlayerManager;
import app.playlist.AudioDataManager;
import app.playlist.database.DatabaseHelper;
import privacy.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mix.music.djing.remix.song.R;

public class PlaylistRemover implements OperationPool.Callback
{

    /**
     * Must be an ItemsDeleteCallback, because onFinished casts it; a null target makes onFinished
     * do nothing.
     */
    public final PlaylistSettings.Marker target;

    @Override
    public void onFinished(List<ListEntry<? extends MediaItem>> list, int count)
    {
        if (target != null)
        {
            ArrayList removedItems = new ArrayList(list.size());
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) 
            {
                // Each entry must be a MediaEntry whose source is an AudioSource2, or the casts
                // throw.
                AudioItem item = ((AudioSource2)((MediaEntry)iterator.next()).source).audioItem;
                removedItems.add(item);
            }
            ItemsDeleteCallback callback = (ItemsDeleteCallback)target;
            List items = callback.items;
            AppCompatActivity activity = callback.activity;
            int dialogType = DeleteItemsDialog.TYPE_ITEM;
            int messageRes;
            // With a count of zero or less no data changes and only the failure text is shown.
            if (count > 0)
            {
                AudioDataManager dataManager = AudioDataManager.getInstance();
                DatabaseHelper helper = DatabaseHelper.getInstance();
                SQLiteDatabase db = null;
                try
                {
                    db = helper.openHelper.openDatabase();
                    db.beginTransaction();
                    // One argument array is reused for every delete to hold the current path.
                    String[] args = new String[1];
                    Iterator removed = removedItems.iterator();
                    // Drop every playlist entry that points at a removed file
                    while (removed.hasNext())
                    {
                        args[0] = ((AudioItem)removed.next()).path;
                        // Rows are matched on the file path in the data column, so the item leaves
                        // every playlist, not just one.
                        db.delete("playlist_map", "data = ?", args);
                    }
                    db.setTransactionSuccessful();
                }
                catch (Exception exception)
                {
                    // A database failure is only logged; the in-memory removals and the success
                    // text below still follow.
                    Logger.error(helper.getClass().getSimpleName(), exception);
                }
                finally
                {
                    ViewUtils.closeDatabase(db);
                    helper.openHelper.closeDatabase();
                }
                // save runs only when the shared item list actually changed.
                if (dataManager.audioItems.removeAll(removedItems))
                {
                    dataManager.save();
                }
                AudioDataManager.getInstance().post(new ItemList(items));
                // Removes callback.items, not removedItems, from the playlists of both player
                // tracks.
                PlayerManager.getInstance().getTrack(0).playlist.removeItems(items);
                PlayerManager.getInstance().getTrack(1).playlist.removeItems(items);
                messageRes = R.string.succeed;
            } else
            {
                messageRes = R.string.failed;
            }
            ToastUtils.show(activity, 0, activity.getResources().getString(messageRes));
        }
    }

    public PlaylistRemover(PlaylistSettings.Marker marker)
    {
        target = marker;
    }
}
