/*
 * Lists the audio items in one folder set, named by the folderName extra or "Output" by default,
 * with a popup menu on each row. initView builds the toolbar and list, triggers a data-manager
 * reload on a fresh start and fills the list at once through reloadData. reloadData reads the
 * set's items from AudioDataManager synchronously and passes them to onDataLoaded, which updates
 * the adapter and the loading and empty states. onEvent repeats the reload for ItemInSet and
 * TitledItem events, so the list follows changes to items. The inner adapter and view holder use
 * the activity's audioSet and item list.
 */
package com.prisario.mix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.util.AppUtils;
import app.mix.listener.MyRecordingBackListener;
import app.playlist.AudioDataManager;
import app.model.ItemInSet;
import app.model.TitledItem;
import app.audio.menu.AudioItemMenu;
import app.util2.EmptyHolder;
import app.ui.state.EmptyStateHelper;
import privacy.ViewUtils;
import app.platform.StatusBarUtils;
import app.platform.TimeFormatter;

import java.util.List;

import mix.music.djing.remix.song.R;

public class ActivityMyRecording extends BaseDJMusicActivity {
    public RecyclerView recyclerView;
    public EmptyStateHelper emptyViewHelper;
    public ActivityMyRecording.RecordingAdapter adapter;
    public AudioItemSet audioSet;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_recording;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) intent = EmptyHolder.EMPTY_INTENT;
        String folderName = intent.getStringExtra("folderName");

        // A missing extra falls back to the "Output" folder.
        audioSet = AppUtils.createFolderSet(folderName != null ? folderName : "Output");

        if (!landscapeRequested)
            StatusBarUtils.applyStatusBarPadding(view.findViewById(R.id.status_bar_space));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(audioSet.name);
        toolbar.setNavigationOnClickListener(new MyRecordingBackListener(this));

        recyclerView = view.findViewById(R.id.recyclerview);
        // Removing the item animator stops animations when the list redraws after each reload.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new RecordingAdapter(this);
        recyclerView.setAdapter(adapter);

        emptyViewHelper = new EmptyStateHelper(recyclerView, view.findViewById(R.id.layout_list_empty));

        // The manager is reloaded only on a fresh start; reloadData still runs every time and
        // shows whatever the manager already holds.
        if (savedInstanceState == null)
            AudioDataManager.getInstance().reload();

        reloadData();
    }

    @Override
    public void onDataLoaded(Object key, Object data) {
        // The loading indicator stays on until the manager reports it has loaded, even though this
        // call itself returns at once.
        emptyViewHelper.setLoading(!AudioDataManager.getInstance().loaded);

        List<AudioItem> items = (List<AudioItem>) data;
        adapter.items = items;
        adapter.notifyDataSetChanged();

        // An empty list shows the empty view only once loading is done; before that the empty view
        // stays hidden.
        if (adapter.getItemCount() == 0 && AudioDataManager.getInstance().loaded) {
            emptyViewHelper.showEmptyView();
        } else {
            emptyViewHelper.hideEmptyView();
        }
    }

    @Override
    public void reloadData() {
        // Clears loading before the fetch; onDataLoaded then sets it again from the manager's
        // loaded flag.
        emptyViewHelper.setLoading(false);
        List<AudioItem> items = AudioDataManager.getInstance().getItems(audioSet);
        onDataLoaded(audioSet, items);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Only these two event types trigger a refresh; other events reach just the base handler.
        if (event instanceof ItemInSet || event instanceof TitledItem) {
            reloadData();
        }
    }


    /**
     * Non-static so its holders can reach the activity's audioSet and adapter; items stays unset
     * until the first onDataLoaded.
     */
    public class RecordingAdapter extends RecyclerView.Adapter<ActivityMyRecording.RecordingViewHolder> {
        public final LayoutInflater inflater;
        public List<AudioItem> items;

        public RecordingAdapter(BaseActivity context) {
            this.inflater = context.getLayoutInflater();
        }

        @NonNull
        @Override
        public ActivityMyRecording.RecordingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_my_recording_item, parent, false);
            return new ActivityMyRecording.RecordingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ActivityMyRecording.RecordingViewHolder holder, int position) {
            AudioItem audioItem = items.get(position);
            // The holder stores the bound item so a later menu click acts on the row's current
            // item, not the one it was created for.
            holder.audioItem = audioItem;
            holder.titleView.setText(audioItem.title);
            holder.artistView.setText(audioItem.artist);
            holder.descriptionView.setText(TimeFormatter.format(audioItem.duration));
        }

        @Override
        public int getItemCount() {
            // The count comes from ViewUtils.countOf on items.
            return ViewUtils.countOf(items);
        }
    }

    public class RecordingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView albumView;
        public final ImageView menuView;
        public final TextView titleView;
        public final TextView artistView;
        public final TextView descriptionView;
        public AudioItem audioItem;

        public RecordingViewHolder(View itemView) {
            super(itemView);
            this.albumView = itemView.findViewById(R.id.music_item_album);
            this.menuView = itemView.findViewById(R.id.music_item_menu);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            this.descriptionView = itemView.findViewById(R.id.music_item_des);

            // Every row uses the same default album image, set once when the holder is created
            // rather than on each bind.
            albumView.setImageResource(R.drawable.vector_default_music);
            menuView.setOnClickListener(this);
        }

        @Override
        public void onClick(View clickedView) {
            if (clickedView == menuView) {
                // The menu gets the folder set and the whole list along with the clicked item.
                AudioItemMenu itemMenu = new AudioItemMenu(ActivityMyRecording.this, audioSet, adapter.items, audioItem);
                itemMenu.show(clickedView);
            }
        }
    }
}
