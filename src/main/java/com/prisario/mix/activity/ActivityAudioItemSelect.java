/*
 * Lets the user pick tracks from the whole library to go with one audio set, and keeps the toolbar
 * title showing how many are picked. initView reads the set from the intent, builds the toolbar
 * and list, turns on the loading state and starts an asynchronous load. loadData asks the playlist
 * DAO for the set's sorted and filtered items. onDataLoaded then fills the adapter, with all
 * tracks as rows and the set's current items as existingItems, and chooses between the list and
 * the empty view. Each item click recomputes the title from the adapter's selectedItems.
 */
package com.prisario.mix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.util.AppUtils;
import app.mix.listener.BackButtonListener;
import app.mix.listener.ToolbarMenuListener;
import app.audio.adapter.AudioSelectAdapter;
import app.playlist.AudioDataManager;
import app.util2.EmptyHolder;
import app.ui.state.EmptyStateHelper;
import app.platform.StatusBarUtils;
import app.platform.ItemClickListener;

import java.util.List;

import mix.music.djing.remix.song.R;

public class ActivityAudioItemSelect extends BaseDJMusicActivity implements ItemClickListener {
    public RecyclerView recyclerView;
    public EmptyStateHelper emptyViewHelper;
    public Toolbar toolbar;
    public AudioSelectAdapter adapter;
    public boolean hasPendingUpdate;
    public AudioItemSet audioSet;

    public static void start(Activity activity, AudioItemSet audioSet, boolean landscape) {
        Intent intent = new Intent(activity, ActivityAudioItemSelect.class);
        intent.putExtra("KEY_AUDIO_SET", audioSet);
        if (landscape)
            intent.putExtra("requestLandscape", true);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_item_select;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A null intent is replaced by EmptyHolder.EMPTY_INTENT so the lookup cannot dereference
        // null; audioSet is still null when the extra was never put.
        audioSet = (intent == null ? EmptyHolder.EMPTY_INTENT : intent).getParcelableExtra("KEY_AUDIO_SET");

        if (!landscapeRequested)
            StatusBarUtils.applyStatusBarPadding(view.findViewById(R.id.status_bar_space));

        toolbar = view.findViewById(R.id.selection_toolbar);
        // The title starts at a count of zero because nothing is selected before the first click.
        toolbar.setTitle(getString(R.string.items_selected, 0));
        toolbar.setNavigationOnClickListener(new BackButtonListener(this));
        toolbar.inflateMenu(R.menu.menu_audio_item_select);
        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this));

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new AudioSelectAdapter(this);
        adapter.itemClickListener = this;
        recyclerView.setAdapter(adapter);

        emptyViewHelper = new EmptyStateHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setLoading(true);

        loadDataAsync();
    }

    @Override
    public Object loadData(Object arg) {
        // Works on the audioSet read in initView, so the set must be known before the load starts.
        return AudioDataManager.getInstance().playlistDao.sortAndFilter(audioSet);
    }

    @Override
    public void onDataLoaded(Object arg1, Object arg2) {
        // Skips the update when the adapter has not been built yet. existingItems is cleared
        // before the refill, so repeated loads replace it rather than append to it, while the rows
        // always come from the full track set.
        if (adapter != null) {
            List<AudioItem> allTracks = AudioDataManager.getInstance().getItems(AppUtils.createTracksSet());
            adapter.existingItems.clear();
            adapter.existingItems.addAll((List<AudioItem>) arg2);
            adapter.items = allTracks;
            adapter.notifyDataSetChanged();

            emptyViewHelper.setLoading(false);
            // The empty view appears only when there are no rows and the data manager reports it
            // has finished loading; an empty list during loading just hides it.
            if (adapter.getItemCount() == 0 && AudioDataManager.getInstance().loaded) {
                emptyViewHelper.showEmptyView();
            } else {
                emptyViewHelper.hideEmptyView();
            }
        }
    }


    @Override
    public void onItemClick(Object item, View view, int position) {
        AudioItem audioItem = (AudioItem) item;
        updateTitle();
    }

    public void updateTitle() {
        int size = adapter.selectedItems.size();
        // Only a count of exactly one uses the singular string; for example 0 or 3 selected both
        // use items_selected.
        toolbar.setTitle(size == 1 ? getString(R.string.item_selected, size) : getString(R.string.items_selected, size));
    }

}
