/*
 * Tracks a multi-selection of audio items and acts on it from a selection toolbar. Selection mode
 * counts as on only while selectionView exists and is VISIBLE, and exiting, item checks and resets
 * all test that first. Menu clicks hand a copy of the selection to a set picker screen, append
 * copies to the player queue, or open a delete dialog. A listener is told when selection mode
 * ends, and data change events clear everything.
 */
package app.fragment.audioset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import app.library.action.DeleteItemsDialog;
import app.audio.data.MusicEventListener;
import app.model.ItemList;
import app.model.DataChangedEvent;
import app.player.PlayerManager;
import app.platform.Logger;
import app.platform.ToastUtils;
import app.platform.TempDataHolder;
import app.playqueue.AudioPlayerQueue;
import app.playqueue.AudioQueueBridge;
import app.util.AppUtils;
import privacy.ViewUtils;
import mix.music.djing.remix.song.R;

public class SelectionToolbarController implements Toolbar.OnMenuItemClickListener, MusicEventListener {
    public final FrameLayout container;
    public final BaseActivity activity;
    /**
     * Stays null until it is assigned; while it is null or not VISIBLE, selection mode is off.
     */
    public View selectionView;
    public Toolbar toolbar;
    /**
     * Receives onSelectionModeChanged(false) when the bar is hidden. Swapping it through reset
     * clears the selection.
     */
    public SelectionListener listener;
    /**
     * The LinkedHashSet keeps tap order and ignores duplicate taps, so the lists sent to the
     * picker, the queue and the delete dialog follow selection order.
     */
    public final Set<AudioItem> selectedItems;

    public interface SelectionListener {
        void onSelectionModeChanged(boolean z);
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_to_list) {
            Activity context = this.activity;
            ArrayList<AudioItem> items = new ArrayList<>(selectedItems);
            // Activities that are not BaseDJMusicActivity are treated as landscape.
            boolean landscape = (activity instanceof BaseDJMusicActivity) ? ((BaseDJMusicActivity) activity).isLandscapeRequested() : true;
            Intent intent = new Intent(context, ActivityAudioSetSelect.class);
            // The items travel through the static TempDataHolder map, not the intent. Only the
            // landscape flag goes into the intent as an extra.
            TempDataHolder.data.put("KEY_AUDIO_ITEMS", items);
            if (landscape) {
                intent.putExtra("requestLandscape", true);
            }
            context.startActivity(intent);
        } else if (item.getItemId() == R.id.menu_add_to_queue) {
            // Uses the queue of the player track that matches this activity's library type.
            int libraryType = AppUtils.getLibraryType(activity);
            AudioQueueBridge bridge = PlayerManager.getInstance()
                    .getTrack(libraryType)
                    .playlist;
            ArrayList<AudioItem> items = new ArrayList<>(selectedItems);
            if (Logger.enabled) {
                Log.d("AudioQueueBridge", "appendMusics:" + ViewUtils.listToString(items));
            }
            // When the bridge is not initialized, nothing is queued and no toast shows, but the
            // selection is still cleared and the bar closed below.
            if (bridge.initialized) {
                ArrayList<AudioItem> copies = new ArrayList<>(items.size());
                for (AudioItem audio : items) {
                    AudioItem copy = audio.copy();
                    // each queued copy gets a new negative id
                    copy.sequence = --AudioItem.appendSequence;
                    copies.add(copy);
                }
                ToastUtils.show(bridge.context, R.string.add_to_queue_succeed);
                AudioPlayerQueue queue = bridge.queue;
                queue.assertMainThread();
                AudioPlayerQueue.QueueResult result;
                if (!copies.isEmpty()) {
                    boolean wasEmpty = queue.queue.isEmpty();
                    queue.queue.addAll(copies);
                    // Only a queue that was empty before the append gets its cursor set to 0, so
                    // an existing cursor position is kept.
                    if (wasEmpty) {
                        queue.setCursor(0);
                    }
                    queue.mode.onAdded(queue.queue, copies, queue.cursor, queue.current);
                    // The result records whether the queue was empty and that items were added. An
                    // empty selection gives (false, false).
                    result = AudioPlayerQueue.QueueResult.of(wasEmpty, true);
                } else {
                    result = AudioPlayerQueue.QueueResult.of(false, false);
                }
                // Dispatched with code 2 whether or not anything was added.
                bridge.dispatchResult(2, result);
            }
            // Cleared here as well, because exitSelectionMode clears only when the bar is visible.
            this.selectedItems.clear();
            this.exitSelectionMode();
        } else if (item.getItemId() == R.id.menu_delete) {
            // Orientation is set to unspecified before the delete dialog opens.
            AppUtils.setUnspecifiedOrientation(activity);
            ArrayList<AudioItem> items = new ArrayList<>(selectedItems);
            DeleteItemsDialog dialog = new DeleteItemsDialog();
            Bundle args = new Bundle();
            // Unlike the add-to-list path, delete passes the items as a parcelable list in the
            // dialog's arguments, and the selection is not cleared here.
            args.putParcelableArrayList("KEY_AUDIO_ITEMS", items);
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), null);
        }
        // Every menu item, matched or not, is reported handled.
        return true;
    }

    public SelectionToolbarController(BaseActivity activity, FrameLayout container) {
        this.selectedItems = new LinkedHashSet<>();
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void onMusicChanged() {

    }

    public void exitSelectionMode() {
        // Does nothing when the bar is missing or already hidden, so the listener is not notified
        // twice for one exit.
        if (this.isSelectionVisible()) {
            this.selectionView.setVisibility(View.GONE);
            this.selectedItems.clear();
            if (this.listener != null) {
                this.listener.onSelectionModeChanged(false);
            }
        }
    }

    public boolean isItemSelected(AudioItem audio) {
        // Items left in the set do not count as selected while the bar is hidden.
        return (this.isSelectionVisible()) && (this.selectedItems.contains(audio));
    }

    public boolean isSelectionVisible() {
        return (this.selectionView != null) && (this.selectionView.getVisibility() == View.VISIBLE);
    }

    public final void updateTitle() {
        int count = this.selectedItems.size();
        // Removing the last item ends selection mode instead of showing a count of zero.
        if (count == 0) {
            this.exitSelectionMode();
        } else if (this.toolbar != null) {
            // Example: a count of 1 uses item_selected and a count of 2 or more uses
            // items_selected, each formatted with the count.
            this.toolbar.setTitle(count == 1 ? this.activity.getString(R.string.item_selected, new Object[]{count}) : this.activity.getString(R.string.items_selected, new Object[]{count}));
        }
    }

    public void reset(AudioItemSet set, SelectionListener listener) {
        if (Logger.enabled) {
            Log.e("devlog", "reset audioItemSet:" + set);
            Log.e("devlog", "reset listener:" + listener);
        }
        // Passing the same listener again keeps the current selection. A new listener clears it
        // and closes a visible bar, and because the field is already updated, the new listener is
        // the one that receives false.
        if (this.listener != listener) {
            this.listener = listener;
            this.selectedItems.clear();
            if (this.isSelectionVisible()) {
                this.exitSelectionMode();
            }
        }
    }

    @Override
    public void onMusicEvent(Object event) {
        // Any DataChangedEvent or ItemList event drops the selection; other event types are
        // ignored.
        if (event instanceof DataChangedEvent || event instanceof ItemList) {
            // The set is cleared directly so it empties even when the bar is hidden and
            // exitSelectionMode does nothing.
            this.selectedItems.clear();
            this.exitSelectionMode();
        }
    }
}
