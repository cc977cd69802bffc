/*
 * Searches all tracks: it loads the full track list into a filtering adapter and narrows it as the
 * query text changes. The toolbar hosts a SearchView built in code. After a short delay, that view
 * is seeded with the initial text from arguments; with no initial text, it is focused with the
 * keyboard shown instead. A data change reloads the list and reapplies the current query.
 * Selection and item clicks follow the same host and output-mode rules as the set list page,
 * without any parent pager to lock.
 */
package app.fragment.audioset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;
import com.prisario.mix.view.SearchView;

import java.util.List;

import app.platform.StatusBarUtils;
import app.platform.ItemClickListener;
import app.task.TaskQueue;
import app.audio.adapter.SearchAudioAdapter;
import app.audio.fragment.BaseDJMusicFragment;
import app.audio.fragment.FloatingButtonController;
import app.playlist.AudioDataManager;
import app.playlist.db.PlaylistHolder;
import app.model.QueueEntry;
import app.audio.menu.AudioItemMenu;
import app.main.loop.ReflectiveCall;
import app.ui.state.EmptyStateHelper;
import privacy.ViewUtils;
import app.util.AppUtils;

import mix.music.djing.remix.song.R;

public class AudioSearchFragment extends BaseDJMusicFragment implements SearchView.OnQueryTextListener, ItemClickListener, SelectionToolbarController.SelectionListener {

    public SearchView searchView;
    public RecyclerView recyclerView;
    public SearchAudioAdapter adapter;
    public EmptyStateHelper emptyView;
    public FloatingButtonController host;
    public AudioItemSet audioSet;

    public static AudioSearchFragment newInstance(String searchText) {
        AudioSearchFragment fragment = new AudioSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SEARCH_TEXT", searchText);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio_search;
    }

    @Override
    public void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Every search runs over the tracks set, which is also the set handed to selection and
        // item menus.
        audioSet = AppUtils.createTracksSet();
        BaseDJMusicActivity mainActivity = (BaseDJMusicActivity) activity;
        if (!mainActivity.isLandscapeRequested()) {
            StatusBarUtils.applyStatusBarPadding(rootView.findViewById(R.id.status_bar_space));
        }
        // Arguments must be present, as newInstance sets them. A null search text means the user
        // starts typing instead.
        String searchText = getArguments().getString("KEY_SEARCH_TEXT", null);
        View toolbar = rootView.findViewById(R.id.toolbar);
        ((Toolbar) toolbar).setNavigationIcon(R.drawable.vector_menu_back);
        ((Toolbar) toolbar).setNavigationOnClickListener(new PageActionClickListener(this));

        searchView = new SearchView(activity, null);
        searchView.setOnQueryTextListener(this);
        // Runs after initViews returns, by which time the SearchView has been added to the toolbar
        // below.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditText editText = searchView.getEditText();
                if (searchText != null) {
                    editText.setText(searchText);
                } else {
                    editText.requestFocus();
                    ViewUtils.showKeyboard(editText, activity);
                }
            }
        }, 100);
        ((Toolbar) toolbar).addView(searchView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        this.adapter = new SearchAudioAdapter((BaseActivity) activity, audioSet.sourceType);
        this.adapter.itemClickListener = this;
        recyclerView.setAdapter(this.adapter);

        emptyView = new EmptyStateHelper(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        onMusicChanged();
    }

    public void goBack() {
        // The keyboard is hidden before the back press so it does not stay open after leaving the
        // page.
        ViewUtils.hideKeyboard(searchView.getEditText(), activity);
        activity.onBackPressed();
    }

    @Override
    public void refreshSelection(FloatingButtonController host) {
        this.host = host;
        host.floatingButton.attachMenuToRecyclerView(recyclerView);
        host.selectionView.reset(audioSet, this);
        adapter.selectionManager = host.selectionView;
    }

    @Override
    public ReflectiveCall getPlaybackController() {
        // An empty string stands in when the views are not created yet. The single argument
        // matches newInstance.
        String current = searchView == null ? "" : ViewUtils.getText(searchView.getEditText(), true);
        return new ReflectiveCall(getClass(), new Object[]{current});
    }


    @Override
    public void onMusicChanged() {
        List<AudioItem> list = AudioDataManager.getInstance().loadItems(this.audioSet);
        // Reapplying the adapter's stored query keeps the current filter in place when the
        // underlying tracks change.
        adapter.allItems = list;
        adapter.filter(adapter.query);
        updateEmptyState();
    }

    @Override
    public void onMusicEvent(Object event) {
        if (event instanceof QueueEntry) {
            runWhenReady(new TaskQueue.NamedTask("updateSearchSelected") {
                @Override
                public void run() {
                    adapter.notifyStateChanged();
                }
            }, true);
        } else if (event instanceof PlaylistHolder) {
            runWhenReady(new TaskQueue.NamedTask("updateSearchSelected") {
                @Override
                public void run() {
                    adapter.notifyStateChanged();
                }
            }, true);
        }
    }

    @Override
    public void onSelectionModeChanged(boolean selectionMode) {
        adapter.notifyStateChanged();
        if (host != null) {
            host.floatingButton.setAllowShown(!selectionMode);
        }
    }

    @Override
    public void onItemClick(Object item, View v, int position) {
        showItemMenu((AudioItem) item, v);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting refilters and closes the keyboard. Returning false leaves the default submit
        // handling to the SearchView.
        adapter.filter(s);
        ViewUtils.hideKeyboard(searchView.getEditText(), activity);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Every keystroke refilters and rechecks the empty state.
        adapter.filter(s);
        updateEmptyState();
        return false;
    }

    public void showItemMenu(AudioItem audioItem, View v) {
        if (activity instanceof ActivityAudioLibrary && ((ActivityAudioLibrary) activity).isOutputMode()) {
            ((ActivityAudioLibrary) activity).finishWithItem(audioItem);
        } else {
            // The menu receives the adapter's current items as its list.
            AudioItemMenu audioItemMenu = new AudioItemMenu((BaseDJMusicActivity) activity, audioSet, adapter.items, audioItem);
            audioItemMenu.show(v);
        }
    }

    public final void updateEmptyState() {
        // The query listener is registered before the adapter is created, so a callback can arrive
        // while adapter is still null. Unlike the set list, an empty result shows the empty view
        // at once, without waiting for a loaded flag.
        if (adapter != null) {
            if ((adapter.getItemCount() > 0)) {
                emptyView.hideEmptyView();
            } else {
                emptyView.showEmptyView();
            }
        }
    }
}
