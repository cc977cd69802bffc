/*
 * Shows audio items as rows the user can tick to pick tracks, with the picks kept in the adapter's
 * own selectedItems set. Items in existingItems get their own icon, never show the selection
 * marker and have their row disabled. A tap flips the tapped item's membership and then calls
 * itemClickListener, which can read selectedItems for the new state.
 */
package app.audio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.platform.ItemClickListener;
import app.platform.TimeFormatter;
import app.platform.ToastUtils;
import app.util.AppUtils;
import privacy.ViewUtils;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItem;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import mix.music.djing.remix.song.R;

public class AudioSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<AudioItem> items;
    public final LayoutInflater inflater;
    /**
     * Both sets are filled by callers and are LinkedHashSets, so iterating them follows insertion
     * order, such as the order in which the user picked items.
     */
    public final Set<AudioItem> existingItems = new LinkedHashSet<>();
    public final Set<AudioItem> selectedItems = new LinkedHashSet<>();
    public ItemClickListener<AudioItem> itemClickListener;

    public AudioSelectAdapter(BaseActivity activity) {
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getItemCount() {
        return ViewUtils.sizeOf(items);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A caller's notify with the "updateState" payload refreshes only the markers and enabled
        // state; other payloads fall back to the full bind.
        if (payloads.contains("updateState")) {
            ((AudioSelectHolder) holder).updateState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AudioSelectHolder(inflater.inflate(R.layout.activity_audio_item_select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AudioSelectHolder selectHolder = (AudioSelectHolder) holder;
        AudioItem item = items.get(position);
        selectHolder.item = item;
        AppUtils.loadAlbumArt(selectHolder.albumView, item, R.drawable.vector_default_music);
        selectHolder.titleView.setText(item.title);
        selectHolder.artistView.setText(item.artist);
        selectHolder.descriptionView.setText(TimeFormatter.format(item.duration));
        selectHolder.updateState();
    }

    public final class AudioSelectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView albumView;
        public final ImageView menuView;
        public final TextView titleView;
        public final TextView artistView;
        public final TextView descriptionView;
        public AudioItem item;
        public final ImageView selectView;
        public final ImageView existView;

        public AudioSelectHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            descriptionView = itemView.findViewById(R.id.music_item_des);
            selectView = itemView.findViewById(R.id.music_item_image_select);
            existView = itemView.findViewById(R.id.music_item_image_exist);
            // This picker never shows the menu button.
            menuView.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        public void updateState() {
            boolean selected = selectedItems.contains(item);
            boolean exists = existingItems.contains(item);
            ToastUtils.setHidden(existView, !exists);
            // Example: an item in both sets shows the exist icon, and since !selected || exists is
            // true its select marker stays hidden; an item only in selectedItems shows the select
            // marker.
            ToastUtils.setHidden(selectView, !selected || exists);
            // A disabled view doesn't fire its click listener on touch, so existing items can't be
            // toggled by tapping.
            itemView.setEnabled(!exists);
        }

        @Override
        public void onClick(View view) {
            // remove returns false when the item was absent, and only then is it added, so each
            // tap flips membership.
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
            updateState();
            // The listener runs after the set and the marker already reflect the tap, and it gets
            // the binding adapter position.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(item, view, getBindingAdapterPosition());
            }
        }
    }
}
