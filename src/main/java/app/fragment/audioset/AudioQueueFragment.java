/*
 * Shows one deck's play queue as a list with a drag helper attached. initViews reads the deck
 * index, takes that deck's queue from the player manager, and builds the toolbar, the list, the
 * drag helper and the empty-state helper. It then calls onMusicChanged once to fill the list.
 * onMusicChanged copies the queue's current entries into the adapter and puts a deck letter and an
 * item count in the title. onMusicEvent reloads at once for a PlaylistHolder event and hands the
 * reload to runWhenReady as a named task for a QueueEntry event.
 */
package app.fragment.audioset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;

import app.audio.adapter.AudioQueueAdapter;
import app.audio.fragment.BaseDJMusicFragment;
import app.playlist.AudioDataManager;
import app.playlist.db.PlaylistHolder;
import app.model.QueueEntry;
import app.ui.state.EmptyStateHelper;
import app.main.loop.ReflectiveCall;
import app.player.PlayerManager;
import app.playqueue.AudioQueueBridge;
import app.ui.drag.DragItemTouchCallback;
import app.util.AppUtils;
import app.task.TaskQueue;
import app.platform.StatusBarUtils;
import mix.music.djing.remix.song.R;

public class AudioQueueFragment extends BaseDJMusicFragment implements AudioQueueAdapter.QueueListener {

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public AudioQueueAdapter adapter;
    public EmptyStateHelper emptyViewHelper;
    public ItemTouchHelper itemTouchHelper;
    public AudioQueueBridge queue;
    public int deckIndex;
    public AudioItemSet audioSet;
    public static final int defaultType = 0;

    @Override
    public ReflectiveCall getPlaybackController() {
        // Unlike AudioSetFragment, no argument is passed, because initViews reads the deck from
        // the activity again.
        return new ReflectiveCall(getClass(), new Object[0]);
    }

    @Override
    public void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        deckIndex = AppUtils.getLibraryType(activity);
        // onMusicChanged reads its entries from this object, so it must be set before the first
        // refresh.
        queue = (PlayerManager.getInstance()).getTrack(deckIndex).playlist;
        audioSet = AppUtils.createQueueSet(deckIndex);
        toolbar = rootView.findViewById(R.id.toolbar);
        if (!activity.isLandscapeRequested()) {
            View statusBarSpace = rootView.findViewById(R.id.status_bar_space);
            StatusBarUtils.applyStatusBarPadding(statusBarSpace);
        }
        toolbar.setTitle(audioSet.name);
        toolbar.setNavigationOnClickListener(new BackPressClickListener(this));
        toolbar.inflateMenu(R.menu.menu_fragment_queue);
        toolbar.setOnMenuItemClickListener(new MoreMenuListener(this));
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new AudioQueueAdapter(activity, audioSet);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        DragItemTouchCallback itemDragger =
                new DragItemTouchCallback(NoOpListener.INSTANCE);
        itemTouchHelper = new ItemTouchHelper(itemDragger);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        emptyViewHelper =
                new EmptyStateHelper(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        // Must run last, because onMusicChanged uses emptyViewHelper, adapter, toolbar, queue and
        // audioSet, all of which are set above.
        onMusicChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio;
    }

    @Override
    public void onMusicChanged() {
        emptyViewHelper.setLoading(false);
        // The adapter gets a copy of the entries, so later changes to the deck's queue show only
        // after the next onMusicChanged.
        adapter.items = new ArrayList<>(queue.queue.queue);
        adapter.notifyDataSetChanged();
        toolbar.setTitle(
                audioSet.name + (deckIndex == 0 ? "A" : "B") + "(" + adapter.getItemCount() + ")");
        // An empty queue shows the empty view only after AudioDataManager has loaded; before that,
        // the view stays hidden.
        if (adapter.getItemCount() == 0 && AudioDataManager.getInstance().loaded) {
            emptyViewHelper.showEmptyView();
        } else {
            emptyViewHelper.hideEmptyView();
        }
    }

    @Override
    public void onMusicEvent(Object event) {
        if (event instanceof PlaylistHolder) {
            onMusicChanged();
        } else if (event instanceof QueueEntry) {
            // Unlike the PlaylistHolder case, the reload is wrapped in a task named "reloadList"
            // and passed to runWhenReady with true, rather than run directly.
            runWhenReady(new TaskQueue.NamedTask("reloadList") {

                @Override
                public void run() {
                    AudioQueueFragment.this.onMusicChanged();
                }
            }, true);
        }
    }
}
