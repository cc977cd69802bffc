/*
 * Lists groups of audio items and opens the one the user picks; an int type taken from the
 * fragment arguments chooses the grouping. initViews reads the type (default -2), sets up the list
 * and adapter, and calls onMusicChanged. For types that AppUtils.isSystemSet accepts,
 * onMusicChanged turns on loading and calls loadDataAsync. The loadData override builds those
 * lists from the playlist database for -6 and from the media store genres otherwise. Other types
 * are grouped in memory from AudioDataManager's items, sorted, and passed straight to
 * onDataLoaded, which stores the list in the adapter and updates the empty view.
 */
package app.fragment.audioset;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItemSet;
import com.prisario.mix.view.CustomFloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.audio.adapter.AudioSetAdapter;
import app.audio.fragment.BaseDJMusicFragment;
import app.audio.fragment.FloatingButtonController;
import app.playlist.AudioDataManager;
import app.playlist.database.DatabaseHelper;
import app.data.group.AlbumSetBuilder;
import app.data.group.ArtistSetBuilder;
import app.data.group.AudioSetSorter;
import app.data.group.FolderSetBuilder;
import app.data.media.GenreSource;
import app.model.AudioSetHolder;
import app.model.ItemInSet;
import app.model.PlaylistChangedEvent;
import app.mix.listener.SetSelectionTask;
import app.ui.state.EmptyStateHelper;
import app.main.loop.ReflectiveCall;
import app.ui.fab.FabClickListener;
import app.ui.decor.LastItemDecoration;
import app.util.AppUtils;
import privacy.ViewUtils;
import app.platform.ActivityTracker;
import app.platform.Logger;
import app.platform.ItemClickListener;
import app.platform.thread.BackgroundExecutor;
import mix.music.djing.remix.song.R;

public class AudioSetFragment extends BaseDJMusicFragment implements ItemClickListener {
    /**
     * Set once in initViews from the "AudioSetType" argument. The branches below use -2 for
     * albums, -3 for artists and -6 for stored playlists.
     */
    public int audioSetType;
    public RecyclerView recyclerView;
    public AudioSetAdapter adapter;
    public EmptyStateHelper emptyViewHelper;

    @Override
    public void refreshSelection(FloatingButtonController controller) {
        controller.refresh();
        // For type -6, the floating button gets an add icon, the list and a click listener, but
        // only when allowShow is true; every other type attaches the menu variant to the list.
        if (audioSetType == -6) {
            CustomFloatingActionButton floatingButton = controller.floatingButton;
            if (floatingButton.allowShow) {
                floatingButton.setImageResource(R.drawable.vector_menu_add);
                floatingButton.attachToRecyclerView(recyclerView);
                floatingButton.setOnClickListener(new FabClickListener(floatingButton));
            }
        } else {
            controller.floatingButton.attachMenuToRecyclerView(recyclerView);
        }
    }

    @Override
    public ReflectiveCall getPlaybackController() {
        // The set type is passed as the single argument, so the call object records which grouping
        // this fragment shows.
        return new ReflectiveCall(getClass(), new Object[]{audioSetType});
    }

    public final void updateEmptyState() {
        // An empty list shows the empty view only after AudioDataManager has loaded; before that,
        // the view stays hidden.
        if (adapter.getItemCount() == 0 && AudioDataManager.getInstance().loaded) {
            emptyViewHelper.showEmptyView();
        } else {
            emptyViewHelper.hideEmptyView();
        }
    }

    @Override
    public void onMusicChanged() {
        if (AppUtils.isSystemSet(audioSetType)) {
            // Loading stays on while the query runs; onDataLoaded turns it off for these types,
            // because its first condition is false for them.
            emptyViewHelper.setLoading(true);
            loadDataAsync(audioSetType);
        } else {
            AudioDataManager dataManager = AudioDataManager.getInstance();
            int type = audioSetType;
            // -2 builds albums and -3 builds artists. Any other type that reaches this branch is
            // grouped by folder.
            List list = (-2 == type ? new AlbumSetBuilder() : -3 == type ? new ArtistSetBuilder() : new FolderSetBuilder())
                    .build(dataManager.audioItems);
            // Sorts the built list in place with the shared comparator before handing it to the
            // adapter.
            Collections.sort(list, AudioSetSorter.COMPARATOR);
            onDataLoaded(audioSetType, list);
        }
    }

    public void playAudioSet(AudioItemSet audioItemSet) {
        // Inside the set-picker activity, a click hands the set to a background task instead of
        // opening a list screen.
        if (activity instanceof ActivityAudioSetSelect) {
            ActivityAudioSetSelect select = (ActivityAudioSetSelect) activity;
            // Start loading the chosen set only once
            if (!select.hasStarted) {
                // The flag is set before the task is queued, so further taps do nothing while it
                // stays true.
                select.hasStarted = true;
                BackgroundExecutor.getInstance().execute(new SetSelectionTask(select, audioItemSet));
            }
        } else {
            ((BaseDJMusicActivity) activity)
                    .showFragment(AudioListFragment.newInstance(audioItemSet, true), true);
        }
    }

    @Override
    public Object loadData(Object dataType) {
        // The dataType argument is not used; the fragment's own audioSetType decides the query.
        int type = audioSetType;
        Cursor cursor = null;
        // -6 lists the stored playlists, any other type lists the media store genres
        if (type == -6) {
            DatabaseHelper database = DatabaseHelper.getInstance();
            ArrayList<AudioItemSet> list = new ArrayList<>();
            try {
                // The inner query first groups rows by (p_id, a_id), so an item mapped to a
                // playlist twice counts once. The left join keeps playlists with no mapped items,
                // and the rows are ordered by setup_time, oldest first.
                cursor = database.helper.openDatabase()
                        .rawQuery("select playlist.*, music.musicCount from playlist left join "
                                + "(select p_id, count(p_id) musicCount from (select p_id, a_id from playlist_map group by p_id, a_id) group by p_id) as music"
                                + " on playlist._id = music.p_id order by setup_time asc", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        AudioItemSet set = new AudioItemSet();
                        set.sourceType = -6;
                        set.id = cursor.getLong(cursor.getColumnIndex("_id"));
                        set.name = cursor.getString(cursor.getColumnIndex("name"));
                        set.count = cursor.getInt(cursor.getColumnIndex("musicCount"));
                        list.add(set);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Logger.e(database.getClass().getSimpleName(), e);
            } finally {
                // Runs for every outcome: the cursor is closed first, then the database is
                // released.
                ViewUtils.closeQuietly(cursor);
                database.helper.closeDatabase();
            }
            return list;
        }
        GenreSource genreSource = AudioDataManager.getInstance().genreSource;
        ArrayList<AudioItemSet> list = new ArrayList<>();
        try {
            Application application = ActivityTracker.getInstance().application;
            // Reads genres from the external media store volume, sorted by name. Columns are read
            // by index 0 and 1, matching the order of the projection.
            Uri contentUri = MediaStore.Audio.Genres.getContentUri("external");
            String[] projection = {"_id", "name"};
            cursor = application.getContentResolver().query(contentUri, projection, null, null, "name asc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AudioItemSet set = new AudioItemSet();
                    // Genre sets are tagged -5, although this branch runs for any type other than
                    // -6.
                    set.sourceType = -5;
                    set.id = cursor.getLong(0);
                    set.name = cursor.getString(1);
                    if (TextUtils.isEmpty(set.name)) {
                        // A null or empty genre name becomes "Unknown".
                        set.name = "Unknown";
                    }
                    list.add(set);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure is logged under the genre source's class name, and whatever was read
            // before it is returned.
            Logger.e(genreSource.getClass().getSimpleName(), e);
        } finally {
            ViewUtils.closeQuietly(cursor);
        }
        return list;
    }

    @Override
    public void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // A missing bundle or a missing key both fall back to -2, which builds albums.
        audioSetType = bundle == null ? -2 : bundle.getInt("AudioSetType", -2);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        if (audioSetType == -6) {
            // Only the playlist list (-6) gets a last-item decoration, sized with 72 dp converted
            // to pixels.
            recyclerView.addItemDecoration(new LastItemDecoration(0, 0,
                    ViewUtils.dpToPx(activity, 72.0F)));
        }
        adapter = new AudioSetAdapter((BaseActivity) activity, inflater);
        adapter.itemClickListener = this;
        recyclerView.setAdapter(adapter);
        emptyViewHelper =
                new EmptyStateHelper(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        // Runs last, because both paths of onMusicChanged need emptyViewHelper and adapter.
        onMusicChanged();
    }

    @Override
    public void onDataLoaded(Object dataType, Object audioSets) {
        // Loading stays on only for in-memory types while AudioDataManager has not loaded. For
        // system types it is always cleared here.
        emptyViewHelper.setLoading(
                !AppUtils.isSystemSet(audioSetType) && !AudioDataManager.getInstance().loaded);
        // The list object is stored as it is, not copied, so onMusicEvent later adds to this same
        // list.
        adapter.audioSets = (List<AudioItemSet>) audioSets;
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void onMusicEvent(Object payload) {
        if (payload instanceof AudioSetHolder) {
            // Only the playlist list reacts to an added set; every other type ignores the
            // AudioSetHolder event.
            if (audioSetType == -6) {
                AudioItemSet audioItemSet = ((AudioSetHolder) payload).set;
                // The list can still be null if the event arrives before any data was loaded.
                if (adapter.audioSets == null) {
                    adapter.audioSets = new ArrayList<>();
                }
                // contains relies on AudioItemSet equality, so a set already present is not added
                // twice. The empty state is rechecked either way.
                if (!adapter.audioSets.contains(audioItemSet)) {
                    adapter.audioSets.add(audioItemSet);
                    adapter.notifyDataSetChanged();
                }
                updateEmptyState();
            }
        } else if (payload instanceof PlaylistChangedEvent || payload instanceof ItemInSet) {
            // Playlist changes and item-in-set events rebuild the whole list through the same path
            // as the first load.
            onMusicChanged();
        }
    }

    public static AudioSetFragment newInstance(int type) {
        AudioSetFragment fragment = new AudioSetFragment();
        Bundle args = new Bundle();
        // Stores the type under "AudioSetType", the key that initViews reads back.
        args.putInt("AudioSetType", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio_set;
    }

    @Override
    public void onItemClick(Object object, View itemView, int position) {
        // The clicked object is cast to AudioItemSet; the view and the position are ignored.
        playAudioSet((AudioItemSet) object);
    }
}
