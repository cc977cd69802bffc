/*
 * Lists the audio items of one AudioItemSet in a RecyclerView, with an optional toolbar, and keeps
 * the list current. initViews reads the set and title flag from arguments and builds the toolbar,
 * adapter and empty-state helper, then starts a load. System sets go through loadDataAsync, while
 * other sets are read synchronously and passed straight to onDataLoaded. Music events remove,
 * rename or reload items. Selection mode is shared with a FloatingButtonController host and locks
 * the parent library's paging. A clicked item is either returned to the library activity in output
 * mode or opens an item menu.
 */
package app.fragment.audioset;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;
import com.prisario.mix.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import app.platform.ActivityTracker;
import app.platform.FileUtils;
import app.platform.Logger;
import app.platform.ObjectUtils;
import app.platform.StatusBarUtils;
import app.platform.ItemClickListener;
import app.task.TaskQueue;
import app.audio.adapter.AudioListAdapter;
import app.audio.fragment.BaseDJMusicFragment;
import app.audio.fragment.FloatingButtonController;
import app.playlist.AudioDataManager;
import app.data.media.GenreSource;
import app.playlist.db.PlaylistHolder;
import app.model.ItemInSet;
import app.model.PlaylistChangedEvent;
import app.model.NamedAudioSet;
import app.model.QueueEntry;
import app.audio.menu.AudioItemMenu;
import app.main.loop.ReflectiveCall;
import app.ui.state.EmptyStateHelper;
import privacy.ViewUtils;
import app.util.AppUtils;

import mix.music.djing.remix.song.R;

public class AudioListFragment extends BaseDJMusicFragment implements ItemClickListener, SelectionToolbarController.SelectionListener {

    public RecyclerView recyclerView;
    public AudioListAdapter adapter;
    public FloatingButtonController host;
    public AudioItemSet audioSet;
    public boolean showTitle;
    public EmptyStateHelper emptyView;
    public Toolbar toolbar;

    /**
     * The argument keys written here must match the ones initViews reads back.
     */
    public static AudioListFragment newInstance(AudioItemSet audioSet, boolean showTitle) {
        AudioListFragment fragment = new AudioListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("AudioItemSet", audioSet);
        bundle.putBoolean("ShowTitle", showTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio;
    }

    @Override
    public void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        AudioItemSet audioSet = null;
        if (bundle != null) {
            audioSet = bundle.getParcelable("AudioItemSet");
            showTitle = bundle.getBoolean("ShowTitle", false);
        }
        // A missing set falls back to the tracks set, so every later method can dereference
        // audioSet without a null check.
        this.audioSet = audioSet != null ? audioSet : AppUtils.createTracksSet();

        toolbar = rootView.findViewById(R.id.toolbar);
        if (showTitle) {
            // The host activity must be a BaseDJMusicActivity whenever showTitle is true, or this
            // cast throws.
            BaseDJMusicActivity mainActivity = (BaseDJMusicActivity) this.activity;
            if (!mainActivity.isLandscapeRequested()) {
                StatusBarUtils.applyStatusBarPadding(rootView.findViewById(R.id.status_bar_space));
            }
            toolbar.setTitle(this.audioSet.name);
            toolbar.setNavigationOnClickListener(new PageBackClickListener(this));

            toolbar.inflateMenu(R.menu.menu_activity_library);
            toolbar.setOnMenuItemClickListener(new MainToolbarMenuListener(this));
            // Playlists show the "more" entry instead of the app wall
            boolean isPlaylist = this.audioSet.sourceType == -6;
            toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(!isPlaylist);
            if (isPlaylist) {
                toolbar.getMenu().findItem(R.id.menu_more).setVisible(true);
            }

        } else {
            toolbar.setVisibility(View.GONE);
        }

        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The adapter receives the source type of the set, which is final once initViews has run.
        this.adapter = new AudioListAdapter((BaseActivity) activity, this.audioSet.sourceType);
        this.adapter.itemClickListener = this;
        recyclerView.setAdapter(this.adapter);

        emptyView = new EmptyStateHelper(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        // Only playlists get an action button in their empty state.
        emptyView.showButton = this.audioSet.sourceType == -6;
        emptyView.buttonClickListener = new OpenAudioSelectListener(this);
        onMusicChanged();
    }

    @Override
    public void onMusicChanged() {
        if (AppUtils.isSystemSet(audioSet.sourceType)) {
            emptyView.setLoading(true);
            loadDataAsync(this.audioSet);
        } else {
            emptyView.setLoading(false);
            onDataLoaded(this.audioSet, AudioDataManager.getInstance().loadItems(this.audioSet));
        }
    }

    @Override
    public void onDataLoaded(Object key, Object result) {
        // For system sets the spinner always stops here. For other sets it keeps spinning until
        // the data manager reports loaded, so an early empty result isn't shown as final.
        emptyView.setLoading(AppUtils.isSystemSet(this.audioSet.sourceType) ? false : !AudioDataManager
                .getInstance().loaded);
        // Unchecked cast: both load paths must deliver a List of AudioItem.
        adapter.setItems((List<AudioItem>) result);
        updateEmptyState();
    }

    @Override
    public Object loadData(Object param) {
        // For playlists the rows come from the playlist store. For any other set, the MediaStore
        // genre members of audioSet.id are queried on the external volume.
        if (this.audioSet.sourceType == -6) {
            return AudioDataManager.getInstance().playlists.queryItems(audioSet);
        }
        GenreSource genreLoader = AudioDataManager.getInstance().genreSource;
        AudioItemSet audioSet = this.audioSet;
        List<AudioItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            Application application = ActivityTracker.getInstance().application;
            Uri contentUri = MediaStore.Audio.Genres.Members.getContentUri("external", audioSet.id);
            // Columns are read by position below (0 = audio_id … 6 = duration), so this array and
            // the getters must change together.
            String[] projection = {"audio_id", "title", "album", "album_id", "artist", "_data", "duration"};
            cursor = application.getContentResolver().query(contentUri, projection,
                    "_size>1000 or duration>1000", null, null);
            // A null or empty cursor leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AudioItem item = new AudioItem();
                    item.id = cursor.getLong(0);
                    item.title = cursor.getString(1);
                    item.album = cursor.getString(2);
                    item.albumId = cursor.getLong(3);
                    item.artist = cursor.getString(4);
                    item.path = cursor.getString(5);
                    item.duration = cursor.getInt(6);
                    item.folderPath = FileUtils.getParentPath(item.path);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure mid-iteration is only logged, and the rows read so far are still returned.
            // The finally block closes the cursor either way.
            Logger.log(genreLoader.getClass().getSimpleName(), e);
        } finally {
            ViewUtils.closeQuietly(cursor);
        }
        return list;
    }

    @Override
    public void refreshSelection(FloatingButtonController host) {
        // host stays null until this runs, which is why onSelectionModeChanged checks it. The
        // adapter shares the same selection view as its selection manager.
        this.host = host;
        host.floatingButton.attachMenuToRecyclerView(recyclerView);
        host.selectionView.reset(audioSet, this);
        adapter.selectionManager = host.selectionView;
    }

    @Override
    public void onMusicEvent(Object event) {
        // Removes only the first item that equals the event's item, and only when the event's set
        // equals this one. notifyItemRemoved keeps the removal animated, and the empty state is
        // rechecked even if nothing matched.
        if (event instanceof ItemInSet) {
            ItemInSet itemInSet = (ItemInSet) event;
            if (ObjectUtils.equal(this.audioSet, itemInSet.set)) {
                List<AudioItem> items = adapter.items;
                if (items != null) {
                    int index = items.indexOf(itemInSet.item);
                    if (index >= 0) {
                        adapter.items.remove(index);
                        adapter.notifyItemRemoved(index);
                    }
                }
                updateEmptyState();
            }
        } else if (event instanceof PlaylistChangedEvent) {
            // Any playlist change triggers a full reload through the same path as initViews.
            onMusicChanged();
        } else if (event instanceof NamedAudioSet) {
            NamedAudioSet namedAudioSet = (NamedAudioSet) event;
            if (ObjectUtils.equal(namedAudioSet.set, this.audioSet)) {
                // Renames the local set as well, so later menus and the playback controller carry
                // the new name.
                this.audioSet.name = namedAudioSet.name;
                toolbar.setTitle(this.audioSet.name);
            }
        } else if (event instanceof QueueEntry) {
            // Queue and playlist-holder events only redraw item states. The adapter's data is left
            // unchanged.
            runWhenReady(new TaskQueue.NamedTask("updateSelected") {
                @Override
                public void run() {
                    adapter.notifyStateChanged();
                }
            }, true);
        } else if (event instanceof PlaylistHolder) {
            runWhenReady(new TaskQueue.NamedTask("updateSelected") {
                @Override
                public void run() {
                    adapter.notifyStateChanged();
                }
            }, true);
        }
    }

    @Override
    public ReflectiveCall getPlaybackController() {
        // Carries the same two values that newInstance takes.
        return new ReflectiveCall(getClass(), new Object[]{audioSet, showTitle});
    }

    @Override
    public void onSelectionModeChanged(boolean selectionMode) {
        adapter.notifyStateChanged();
        if (host != null) {
            host.floatingButton.setAllowShown(!selectionMode);
        }

        // Lock paging in the parent library while selecting
        Fragment parentFragment = getParentFragment();
        // Paging and tab clicks are disabled while selecting and re-enabled when selection ends.
        // This happens only when the parent is the library fragment and its pager exists.
        if (parentFragment instanceof AudioLibraryFragment) {
            AudioLibraryFragment libraryFragment = (AudioLibraryFragment) parentFragment;
            boolean scrollable = !selectionMode;
            CustomViewPager viewPager = libraryFragment.viewPager;
            if (viewPager != null) {
                viewPager.setScrollable(scrollable);
                libraryFragment.tabLayout.setTabClickable(scrollable);
            }
        }
    }

    @Override
    public void onItemClick(Object item, View v, int position) {
        showItemMenu((AudioItem) item, v);
    }

    public void showItemMenu(AudioItem audioItem, View v) {
        // In output mode the clicked item is handed back to the library activity instead of
        // opening the menu. The menu receives the whole item list together with the clicked item.
        if (activity instanceof ActivityAudioLibrary && ((ActivityAudioLibrary) activity).isOutputMode()) {
            ((ActivityAudioLibrary) activity).finishWithItem(audioItem);
        } else {
            AudioItemMenu audioItemMenu = new AudioItemMenu((BaseDJMusicActivity) activity, audioSet, adapter.items, audioItem);
            audioItemMenu.show(v);
        }
    }

    public final void updateEmptyState() {
        // The empty view appears only once the data manager has loaded, so a list that is still
        // loading shows no empty message.
        if (adapter.getItemCount() == 0 && AudioDataManager.getInstance().loaded) {
            emptyView.showEmptyView();
        } else {
            emptyView.hideEmptyView();
        }
    }
}
