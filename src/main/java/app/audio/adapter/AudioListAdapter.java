/*
 * Shows audio items as rows with album art, title, artist and formatted duration, and lets the
 * user open an item, tap its menu button, or long-press to start a multi-select mode run by a
 * shared SelectionToolbarController. Each row holder compares its item with the current items of
 * player tracks 0 and 1 and with the controller's selected set to decide which overlay markers to
 * show. A full bind sets art and text and then refreshes the markers, while notifyStateChanged
 * triggers a lighter rebind that refreshes only the markers. When the host is the audio library in
 * output mode, the menu button, long-press selection and deck markers are all switched off.
 */
package app.audio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.audioset.HideSelectionClickListener;
import app.fragment.audioset.SelectionToolbarController;
import app.fragment.audioset.TouchConsumer;
import app.player.PlayerManager;
import app.platform.ItemClickListener;
import app.platform.ObjectUtils;
import app.platform.StatusBarUtils;
import app.platform.ToastUtils;
import app.platform.TimeFormatter;
import app.util.AppUtils;
import privacy.ViewUtils;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;

import java.util.List;

import mix.music.djing.remix.song.R;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set once from the host activity and true only for ActivityAudioLibrary with isOutputMode()
     * true; it removes the menu button, long-press selection, deck masks and the selection marker.
     */
    public final boolean libraryMode;
    public List<AudioItem> items;
    /**
     * May stay null: every use below checks it, and while it is null taps go straight to
     * itemClickListener and long-press does nothing.
     */
    public SelectionToolbarController selectionManager;
    public final LayoutInflater inflater;
    public ItemClickListener<AudioItem> itemClickListener;

    /**
     * Rebinds every row with the "updateState" payload, so the payload bind below only refreshes
     * masks and selection markers and leaves art and text alone; call it after the playing items
     * or the selection change.
     */
    public void notifyStateChanged() {
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    /**
     * Keeps the caller's list as is and rebinds every row.
     */
    public void setItems(List<AudioItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public AudioListAdapter(BaseActivity activity, int layoutRes) {
        inflater = activity.getLayoutInflater();
        libraryMode = activity instanceof ActivityAudioLibrary && ((ActivityAudioLibrary) activity).isOutputMode();
    }

    @Override
    public int getItemCount() {
        return ViewUtils.sizeOf(items);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A row rebound with the "updateState" payload keeps its art and text; any other payload
        // list, including an empty one, goes through super to the full two-argument bind.
        if (payloads.contains("updateState")) {
            AudioItemHolder audioHolder = (AudioItemHolder) holder;
            audioHolder.updateSelectionState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AudioItemHolder(inflater.inflate(R.layout.fragment_audio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AudioItemHolder audioHolder = (AudioItemHolder) holder;
        AudioItem item = items.get(position);
        audioHolder.item = item;
        AppUtils.loadAlbumArt(audioHolder.albumView, item, R.drawable.vector_default_music);
        audioHolder.titleView.setText(item.title);
        audioHolder.artistView.setText(item.artist);
        audioHolder.descriptionView.setText(TimeFormatter.format(item.duration));
        // Markers are refreshed on every full bind because a recycled holder still shows the
        // previous item's state.
        audioHolder.updateSelectionState();
    }

    public final class AudioItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final ImageView albumView;
        public final ImageView maskAView;
        public final ImageView maskBView;
        public final ImageView menuView;
        public final TextView titleView;
        public final TextView artistView;
        public final TextView descriptionView;
        public final ImageView selectView;
        public AudioItem item;

        public AudioItemHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            maskAView = itemView.findViewById(R.id.music_item_mask_a);
            maskBView = itemView.findViewById(R.id.music_item_mask_b);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            descriptionView = itemView.findViewById(R.id.music_item_des);
            selectView = itemView.findViewById(R.id.music_item_image_select);
            // In library mode the menu button is removed and no long-click listener is set, so
            // selection can't start from this row; plain row taps still reach onClick.
            if (!libraryMode) {
                menuView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            } else {
                menuView.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(this);
        }

        public void updateSelectionState() {
            if (!libraryMode) {
                // Mask A is shown only when this row's item equals the current item of track 0's
                // playlist, and mask B likewise for track 1, so one row shows both when both
                // tracks hold the same item.
                ToastUtils.setHidden(maskAView, !ObjectUtils.equals(item, PlayerManager.getInstance().getTrack(0).playlist.getCurrentItem()));
                ToastUtils.setHidden(maskBView, !ObjectUtils.equals(item, PlayerManager.getInstance().getTrack(1).playlist.getCurrentItem()));
            } else {
                maskAView.setVisibility(View.GONE);
                maskBView.setVisibility(View.GONE);
            }

            // Library mode or a null controller hides the marker before the controller is asked
            // anything.
            boolean selected = !libraryMode && selectionManager != null && selectionManager.isItemSelected(item);
            ToastUtils.setHidden(selectView, !selected);
        }

        @Override
        public void onClick(View view) {
            // While the selection bar is visible, a tap on the row toggles the item in the
            // controller's selected set and refreshes the title and marker; a tap on the menu
            // button, or any tap while the bar is hidden, goes to itemClickListener with the
            // holder's adapter position.
            if (view != menuView && selectionManager != null && selectionManager.isSelectionVisible()) {
                if (selectionManager.isItemSelected(item)) {
                    selectionManager.selectedItems.remove(item);
                    selectionManager.updateTitle();
                } else {
                    selectionManager.selectedItems.add(item);
                    selectionManager.updateTitle();
                }
                updateSelectionState();
            } else if (itemClickListener != null) {
                itemClickListener.onItemClick(item, view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Long-press only starts selection; once the bar is visible it does nothing but still
            // consumes the event.
            if (selectionManager != null && !selectionManager.isSelectionVisible()) {
                selectionManager.selectedItems.add(item);
                selectionManager.updateTitle();
                // Read before the bar is made visible below, so the listener hears about entering
                // selection mode only on the change from hidden to shown.
                boolean wasHidden = !selectionManager.isSelectionVisible();
                // Inflate the selection bar on first use
                if (selectionManager.selectionView == null
                        && (selectionManager.selectionView = selectionManager.container.findViewById(R.id.audio_selection_view)) == null) {
                    // A new bar is inflated only when there is neither a cached reference nor a
                    // view with that id in the container; it is added at full width (-1,
                    // MATCH_PARENT) and wrapped height (-2, WRAP_CONTENT).
                    View selectionView = selectionManager.selectionView = selectionManager.activity.getLayoutInflater().inflate(R.layout.layout_audio_selection_view, null);
                    selectionManager.container.addView(selectionView, new FrameLayout.LayoutParams(-1, -2));
                    selectionManager.selectionView.setOnTouchListener(TouchConsumer.INSTANCE);
                    BaseActivity activity = selectionManager.activity;
                    // The status-bar spacer inside the bar is sized only for a BaseDJMusicActivity
                    // whose status bar is showing.
                    if (activity instanceof BaseDJMusicActivity && !((BaseDJMusicActivity) activity).isStatusBarHidden()) {
                        StatusBarUtils.applyStatusBarHeight(selectionManager.selectionView.findViewById(R.id.selection_status_bar_space));
                    }
                    selectionManager.toolbar = selectionManager.selectionView.findViewById(R.id.selection_toolbar);
                    // The navigation button goes to HideSelectionClickListener, and menu item
                    // clicks go to the controller itself.
                    selectionManager.toolbar.setNavigationOnClickListener(new HideSelectionClickListener(selectionManager));
                    selectionManager.toolbar.setOnMenuItemClickListener(selectionManager);
                }
                if (selectionManager.selectionView.getVisibility() != View.VISIBLE) {
                    selectionManager.selectionView.setVisibility(View.VISIBLE);
                }
                if (wasHidden) {
                    SelectionToolbarController.SelectionListener listener = selectionManager.listener;
                    if (listener != null) {
                        listener.onSelectionModeChanged(true);
                    }
                }
                // Called again now that the toolbar reference has been set in the block above.
                selectionManager.updateTitle();
                updateSelectionState();
            }
            // Returning true marks the long-press as consumed, so Android does not also fire
            // onClick for the same press.
            return true;
        }
    }
}
