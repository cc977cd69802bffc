/*
 * Shows the play queue as a RecyclerView list and keeps the player's queue in step with what the
 * user does to it. Rows are bound from the items list. Dragging a row by its handle calls
 * onItemMove, which swaps the adapter list and, once the bridge is initialized, the player queue
 * too, then dispatches code 8. Tapping a row moves the player cursor there and dispatches code
 * 512, while the menu button removes the row through the bridge. The listener field must hold an
 * AudioQueueFragment, since moves, taps and drags cast it to reach the bridge, the recycler view
 * and the touch helper.
 */
package app.audio.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fragment.audioset.AudioQueueFragment;
import app.platform.Logger;
import app.platform.TimeFormatter;
import app.playqueue.AudioPlayerQueue;
import app.playqueue.AudioQueueBridge;
import app.ui.drag.ItemMoveListener;
import app.ui.drag.ItemSelectionListener;
import app.util.AppUtils;
import privacy.ViewUtils;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.Collections;
import java.util.List;

import mix.music.djing.remix.song.R;

public class AudioQueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {

    public QueueListener listener;
    public final LayoutInflater inflater;
    /**
     * Rows shown, in queue order; the constructor does not set it, so it is assigned from outside
     * the adapter.
     */
    public List<AudioItem> items;

    public AudioQueueAdapter(BaseActivity activity, AudioItemSet playQueue) {
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getItemCount() {
        return ViewUtils.sizeOf(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = inflater.inflate(R.layout.fragment_queue_item, viewGroup, false);
        return new AudioQueueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioQueueViewHolder queueHolder = (AudioQueueViewHolder) holder;
        AudioItem item = items.get(position);
        queueHolder.item = item;
        AppUtils.loadAlbumArt(queueHolder.albumArt, item, R.drawable.vector_default_music);
        queueHolder.titleView.setText(item.title);
        queueHolder.artistView.setText(item.artist);
        queueHolder.descView.setText(TimeFormatter.formatDuration(item.duration));
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // A position outside the list on either side ends the move with nothing changed and
        // nothing dispatched.
        if (ViewUtils.isOutOfRange(items, fromPosition) || ViewUtils.isOutOfRange(items, toPosition)) {
            return;
        }
        // swap data
        Collections.swap(items, fromPosition, toPosition);
        // The listener must be the queue fragment, because its bridge owns the player queue that
        // this list mirrors.
        AudioQueueBridge queue = ((AudioQueueFragment) listener).queue;
        if (Logger.debug) {
            Log.d("AudioQueueBridge", "swap");
        }
        // Until the bridge is initialized, only the adapter list changes and no result is
        // dispatched.
        if (queue.initialized) {
            AudioPlayerQueue playerQueue = queue.queue;
            playerQueue.assertMainThread();
            AudioPlayerQueue.QueueResult result;
            // Equal positions, or positions outside the player queue, skip the swap and fall
            // through to EMPTY.
            if (fromPosition != toPosition && !ViewUtils.isOutOfRange(playerQueue.queue, fromPosition)
                    && !ViewUtils.isOutOfRange(playerQueue.queue, toPosition)) {
                Collections.swap(playerQueue.queue, fromPosition, toPosition);
                // The playback mode is told of the move after the swap, so it sees the reordered
                // list.
                playerQueue.mode.onMoved(playerQueue.queue, fromPosition, toPosition);
                // keep the current index on the same item after the swap
                int currentIndex = playerQueue.cursor;
                // Only the two swapped slots change, so a cursor anywhere else stays valid.
                // Example: with cursor 2, a move from 2 to 3 puts the current item at 3 and the
                // cursor follows it to 3; with cursor 3, the same move sends the cursor to 2.
                if (currentIndex == fromPosition) {
                    playerQueue.setCursor(toPosition);
                } else if (currentIndex == toPosition) {
                    playerQueue.setCursor(fromPosition);
                }
                // The first flag is false here because the cursor still points at the same item,
                // matching how the tap path sets that flag.
                result = AudioPlayerQueue.QueueResult.of(false, true);
            } else {
                result = AudioPlayerQueue.QueueResult.EMPTY;
            }
            // Code 8 is sent in both cases; EMPTY marks a move that did not reach the player
            // queue.
            queue.dispatchResult(8, result);
        }
    }

    public interface QueueListener { }

    /**
     * Holds one row's views and its bound item, and sends taps on the row, taps on its menu button
     * and touches on the drag handle back to the queue fragment.
     */
    public final class AudioQueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            ItemSelectionListener, View.OnTouchListener {

        public final ImageView dragHandle;
        public final ImageView albumArt;
        public final ImageView menuButton;
        public final TextView titleView;
        public final TextView artistView;
        public final TextView descView;
        public AudioItem item;

        public AudioQueueViewHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.music_item_drag);
            albumArt = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            descView = itemView.findViewById(R.id.music_item_des);
            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
        }

        @Override
        public void onItemSelected() {
            // The row is fully opaque while it is picked up for dragging.
            itemView.setAlpha(1f);
        }

        @Override
        public void onItemClear() {
            // The row returns to 0.8 alpha once it is released.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onClick(View view) {
            QueueListener listener = AudioQueueAdapter.this.listener;
            if (listener == null) {
                return;
            }
            // The position is read at click time, so it reflects any moves made since the row was
            // bound.
            int adapterPosition = getAdapterPosition();
            AudioQueueFragment fragment = (AudioQueueFragment) listener;
            if (view.getId() == R.id.music_item_menu) {
                // The menu button removes this row's item through the bridge rather than by
                // editing items here.
                fragment.queue.removeAt(adapterPosition);
            } else {
                AudioQueueBridge queue = fragment.queue;
                AudioPlayerQueue playerQueue = queue.queue;
                playerQueue.assertMainThread();
                // Captured before setCursor so the notification can say whether the current
                // item really changed. Tapping the current item gives a first flag of false.
                Object previous = playerQueue.current;
                playerQueue.setCursor(adapterPosition);
                Object current = playerQueue.current;
                // The mode learns of the new current item after the cursor is set and before the
                // 512 dispatch.
                playerQueue.mode.onCurrentChanged(playerQueue.queue, playerQueue.cursor, current);
                queue.dispatchResult(512, AudioPlayerQueue.QueueResult.of(!playerQueue.comparator.sameItem(previous, current), false));
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            QueueListener listener = AudioQueueAdapter.this.listener;
            if (listener == null) {
                return false;
            }
            AudioQueueFragment fragment = (AudioQueueFragment) listener;
            // Only the press on the handle starts a drag, and that press is consumed; every other
            // touch action returns false.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                RecyclerView.ItemAnimator itemAnimator = fragment.recyclerView.getItemAnimator();
                // No drag starts while the item animator is still running, but the press is
                // consumed all the same.
                if (itemAnimator == null || !itemAnimator.isRunning())
                    fragment.itemTouchHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }
}
