/*
 * Lists audio clips in a RecyclerView: either every clip, or the clips of one folder named in the
 * fragment arguments. initViews builds the list, the empty view and the index bar, starts a load
 * and registers with AudioPlayerController. loadData queries the database. onDataLoaded stores the
 * result, reapplies the keyword filter, may show a one-time play guide and rebuilds the letter
 * index. Playback callbacks send payloads to the current audio's row, and AudioAdapter applies
 * them without a full rebind.
 */
package app.ringtone.selector;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.clip.AudioPlayerController;
import app.audio.data.AudioDao;
import app.audio.data.AudioDaoFactory;
import app.platform.Logger;
import app.platform.ObjectUtils;
import app.platform.TimeFormatter;
import app.ringtone.dialog.AudioPlaybackListener;
import app.ringtone.dialog.BaseEventDialog;
import app.ringtone.event.AudioEvent;
import app.ringtone.event.ItemUpdatePayload;
import app.ringtone.event.ProgressEvent;
import app.core.ringtone.ui.empty.EmptyViewHelper;
import app.ringtone.holder.AudioViewHolder;
import app.ringtone.indexbar.IndexBarHelper;
import app.ringtone.prefs.PreferenceHelper;
import app.util2.EmptyHolder;

import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.activity.AudioSelectActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioFolder;
import com.prisario.ringtone.view.index.RecyclerIndexBar;
import com.prisario.mix.view.MusicRecyclerView;

import privacy.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import mix.music.djing.remix.song.R;

import ui.skin.SkinApplier;

public class RingtoneListFragment extends BaseEventDialog implements AudioPlaybackListener {
    public static final int TYPE_ALL;
    public AudioAdapter adapter;
    public EmptyViewHelper emptyViewHelper;
    public IndexBarHelper indexBarHelper;
    public AudioFolder folder;
    public MusicRecyclerView recyclerView;
    /**
     * type is passed to every AudioViewHolder. It stays 1 unless the arguments carry a "type" int.
     */
    public int type = 1;
    /**
     * firstLaunch limits the play-guide check to the first non-empty load of this fragment
     * instance.
     */
    public boolean firstLaunch = true;

    @Override
    public void onRefresh() {
        loadDataAsync(null);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        AudioPlayerController player = AudioPlayerController.getInstance();
        AudioAdapter adapter = this.adapter;
        Audio audio = player.getCurrentAudio();
        // player.paused is sent as the payload's streamMusic flag. Only the current audio's row is
        // updated, and nothing happens when that audio is not among the filtered rows.
        boolean streamMusic = player.player.paused;
        if (adapter.getItemCount() > 0) {
            int index = adapter.filteredAudios.indexOf(audio);
            if (index != -1) {
                adapter.notifyItemChanged(index, new ItemUpdatePayload(true, streamMusic, isPlaying));
            }
        }
    }

    @Override
    public void onProgressChanged(int position, int progress) {
        AudioPlayerController player = AudioPlayerController.getInstance();
        AudioAdapter adapter = this.adapter;
        Audio audio = player.getCurrentAudio();
        // The position and duration sent to the row are read from the controller, not taken from
        // the arguments. For example, 65000 into a clip of 180000 sets that row's progress to
        // 65000 and fills both time labels.
        int currentPosition = player.getPosition();
        int duration = player.getDuration();
        if (adapter.getItemCount() > 0) {
            int index = adapter.filteredAudios.indexOf(audio);
            if (index != -1) {
                adapter.notifyItemChanged(index, new ProgressEvent(duration, currentPosition));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The index tip is hidden here, and the listener is removed to match the guarded add in
        // initViews; super then removes the PlaylistManager registration.
        this.indexBarHelper.indexTip.hide();
        AudioPlayerController.getInstance().listeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public Object loadData(Object data) {
        // A null folder means the whole library. Otherwise only rows with state 0 and this folder
        // path are read, ordered by the clause from ViewUtils.getSortOrder(), which is appended
        // directly to the SQL.
        if (folder == null) {
            return AudioDaoFactory.getInstance().queryAllAudios();
        }
        AudioDao audioDao = AudioDaoFactory.getInstance();
        AudioFolder currentFolder = folder;
        Objects.requireNonNull(audioDao);
        ArrayList<Object> audios = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = audioDao.getDatabase()
                    .rawQuery("select * from audiotbl where state = 0 and folder = ?" + ViewUtils.getSortOrder(),
                    new String[]{currentFolder.path});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    audios.add(audioDao.readAudio(cursor));
                }
            }
        } catch (Exception exception) {
            Logger.error("BaseDao", exception);
        } finally {
            // The cursor and the DAO are closed in finally, so they are released even after an
            // exception.
            ViewUtils.closeQuietly(cursor);
            audioDao.close();
        }
        return audios;
    }

    @Override
    public void initViews(View view, LayoutInflater inflater, Bundle bundle) {
        Bundle argument = getArguments();
        Intent emptyIntent = EmptyHolder.EMPTY_INTENT;
        // Missing arguments fall back to an empty bundle. That leaves folder null, which loads all
        // clips, and keeps type at its current value.
        if (argument == null) {
            argument = EmptyHolder.EMPTY_BUNDLE;
        }
        folder = (AudioFolder) argument.getParcelable("folder");
        type = argument.getInt("type", type);
        recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // With no item animator, frequent payload updates such as progress ticks redraw the row in
        // place instead of running change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        // An adapter kept from an earlier view is reused, together with its list, keyword and
        // selection.
        if (adapter == null) {
            adapter = new AudioAdapter(inflater);
        }
        recyclerView.setAdapter(adapter);
        emptyViewHelper = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        indexBarHelper = new IndexBarHelper(recyclerView, (RecyclerIndexBar) view.findViewById(R.id.recyclerview_index));
        indexBarHelper.topOffset = 0;
        loadDataAsync(null);
        // If the adapter has no rows yet, setSelectedAudio does nothing here. refreshEmptyState
        // applies the selection again once the data arrives.
        Audio audio = AudioPlayerController.getInstance().getCurrentAudio();
        adapter.setSelectedAudio(audio);
        AudioPlayerController player = AudioPlayerController.getInstance();
        // The contains check stops a second registration when the view is created again.
        if (!player.listeners.contains(this)) {
            player.listeners.add(this);
        }
    }

    @Override
    public void onDataLoaded(Object arg, Object data) {
        List<Audio> audios = (List<Audio>) data;
        adapter.audios = audios;
        // The keyword carries over between reloads, because filter runs it again on the new list.
        // On the first load the keyword is null, which is stored as an empty string and shows
        // every clip.
        adapter.filter(adapter.keyword);
        // The guide is considered only on the first non-empty load, and only when the host is
        // AudioSelectActivity.
        if (audios.size() > 0 && firstLaunch) {
            firstLaunch = false;
            BActivity currentActivity = this.activity;
            if (currentActivity instanceof AudioSelectActivity) {
                FragmentActivity selectActivity = (AudioSelectActivity) currentActivity;
                Objects.requireNonNull(selectActivity);
                // Show the play guide only once
                SharedPreferences preferences = PreferenceHelper.getInstance().getPreferences();
                // Missing preferences count as the guide not yet shown. The flag is cleared before
                // the transaction, so later loads never show the guide again.
                if (preferences == null ? true : preferences.getBoolean("key_play_guide", true)) {
                    PreferenceHelper.getInstance().putBoolean("key_play_guide", false);
                    FragmentTransaction transaction = selectActivity.getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.guide_container, new PlayGuideFragment(), PlayGuideFragment.class.getName());
                    transaction.addToBackStack(null);
                    // commitAllowingStateLoss adds the guide even after the activity has saved its
                    // state. In that case the transaction may not survive a restore.
                    transaction.commitAllowingStateLoss();
                }
            }
        }
        IndexBarHelper indexHelper = indexBarHelper;
        Objects.requireNonNull(indexHelper);
        // The index is built only when the sort type is 6 and the list is not empty. Otherwise the
        // index bar is disabled.
        if (!(PreferenceHelper.getInstance().getSortType() == 6 && ViewUtils.sizeOf(audios) > 0)) {
            indexHelper.indexBar.setEnabled(false);
        } else {
            boolean symbolFirst = PreferenceHelper.getInstance().isIndexSymbolFirst();
            ArrayList<String> sortNames = new ArrayList<>(audios.size());
            for (Audio audio : audios) {
                sortNames.add(audio.sortName);
            }
            indexHelper.indexBar.setEnabled(true);
            ArrayList<String> letters = new ArrayList<>();
            indexHelper.sections.clear();
            // Take items 0 to 4 with the letters #, A, A, B, #. This branch gives the sections
            // #@0, A@1 and B@3; the last # is skipped because letters already exist.
            if (symbolFirst) {
                int size = sortNames.size();
                for (int i = 0; i < size; i++) {
                    // LETTER_GIFT entries get no section, but i still counts them, so each section
                    // position remains a list index.
                    if (!"LETTER_GIFT".equals(sortNames.get(i))) {
                        String letter = indexHelper.getLetter(sortNames.get(i));
                        if ("#".equals(letter)) {
                            // "#" only leads the index when it comes before every letter
                            if (!letters.isEmpty()) {
                                continue;
                            }
                        } else if (letters.contains(letter)) {
                            continue;
                        }
                        indexHelper.sections.add(indexHelper.new Section(letter, i));
                        letters.add(letter);
                    }
                }
            } else {
                // Symbols go to the end, pointing at the start of the trailing symbol run
                IndexBarHelper.Section symbolSection = indexHelper.new Section("#", -1);
                int size = sortNames.size();
                for (int i = 0; i < size; i++) {
                    String sortName = sortNames.get(i);
                    if (!"LETTER_GIFT".equals(sortName)) {
                        String letter = indexHelper.getLetter(sortName);
                        if ("#".equals(letter)) {
                            // Only the first # of a run records its index.
                            if (symbolSection.position == -1) {
                                symbolSection.position = i;
                            }
                        } else {
                            // Any letter resets the symbol position to -1, so only a # run that
                            // reaches the end of the list survives. For #, A, A, B, # this gives
                            // A@1, B@3 and #@4.
                            symbolSection.position = -1;
                            if (!letters.contains(letter)) {
                                indexHelper.sections.add(indexHelper.new Section(letter, i));
                                letters.add(letter);
                            }
                        }
                    }
                }
                if (symbolSection.position != -1) {
                    indexHelper.sections.add(symbolSection);
                    letters.add("#");
                }
            }
            // When every entry is LETTER_GIFT, a lone # keeps the bar from being empty.
            if (letters.isEmpty()) {
                letters.add("#");
            }
            indexHelper.indexBar.setIndexStrings(letters);
            // The helper's scroll callback runs once with zero deltas, so the bar reflects the
            // current scroll position before the user scrolls.
            indexHelper.onScrolled(indexHelper.recyclerView, 0, 0);
        }
        refreshEmptyState();
    }

    /**
     * Reapplies the current audio's selection, then shows the empty view when no filtered rows
     * remain. A keyword that matches nothing therefore also shows the empty view.
     */
    public final void refreshEmptyState() {
        adapter.setSelectedAudio(AudioPlayerController.getInstance().getCurrentAudio());
        if (adapter.getItemCount() == 0) {
            emptyViewHelper.showEmpty();
        } else {
            emptyViewHelper.hideEmpty();
        }
    }

    @Override
    public void onEvent(Object object) {
        // Only an AudioEvent redraws all rows, and no reload is started.
        if (object instanceof AudioEvent) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAudioChanged(Audio audio) {
        adapter.setSelectedAudio(audio);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclerview_ringtone;
    }

    static {
        TYPE_ALL = 0;
    }

    /**
     * Holds the full list in audios and the visible subset in filteredAudios. Every position the
     * adapter reports refers to filteredAudios.
     */
    public class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<Audio> audios;
        public List<Audio> filteredAudios;
        public LayoutInflater inflater;
        /**
         * selectedPosition is -1 while no visible row is marked as the current audio.
         */
        public int selectedPosition = -1;
        public String keyword;
        /**
         * The highlight colour is read from the skin once, when the adapter is constructed.
         */
        public int highlightColor;

        public AudioAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            filteredAudios = new ArrayList<>();
            highlightColor = SkinApplier.getInstance().getStyle().getHighlightColor();
        }

        public void filter(String keyword) {
            // Matching lowercases each title with Locale.ROOT and checks that it contains the
            // stored keyword as given. For example, "rain" keeps "Rain Drops". If audios is still
            // null, the filtered list ends up empty.
            this.keyword = keyword == null ? "" : keyword;
            filteredAudios.clear();
            if (audios != null) {
                if (ObjectUtils.isEmpty(keyword)) {
                    filteredAudios.addAll(audios);
                } else {
                    for (Audio audio : audios) {
                        if (audio.title.toLowerCase(Locale.ROOT).contains(this.keyword)) {
                            filteredAudios.add(audio);
                        }
                    }
                }
            }
            // A full refresh is used because any number of rows may appear or disappear.
            notifyDataSetChanged();
        }

        public void setSelectedAudio(Audio audio) {
            // With no rows, nothing is notified and selectedPosition keeps its old value.
            if (getItemCount() == 0) {
                return;
            }

            // The old row is repainted as unselected before the new index is looked up. For
            // example, moving from row 2 to row 5 sends the clear payload to row 2, and a selected
            // payload with the player's paused and playing flags to row 5.
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition, new ItemUpdatePayload(false, true, false));
            }
            // indexOf gives -1 when the audio is not among the visible rows, and then no row is
            // marked.
            selectedPosition = filteredAudios.indexOf(audio);
            if (selectedPosition != -1) {
                AudioPlayerController player = AudioPlayerController.getInstance();
                notifyItemChanged(selectedPosition, new ItemUpdatePayload(true, player.player.paused, player.isPlaying()));
            }
        }

        @Override
        public int getItemCount() {
            return ViewUtils.sizeOf(filteredAudios);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // Payloads from several notifyItemChanged calls can arrive together and are applied in
            // order. An empty payload list means a full bind.
            if (!payloads.isEmpty()) {
                for (Object payload : payloads) {
                    if (payload instanceof ItemUpdatePayload) {
                        ItemUpdatePayload item = (ItemUpdatePayload) payload;
                        ((AudioViewHolder) holder).setPlayState(item.selected, item.streamMusic, item.playing);
                    } else if (payload instanceof ProgressEvent) {
                        ProgressEvent item = (ProgressEvent) payload;
                        AudioViewHolder itemHolder = (AudioViewHolder) holder;
                        int max = item.duration;
                        int progress = item.progress;
                        // A progress payload changes only the progress bar and the two time
                        // labels. The rest of the row keeps its earlier binding.
                        itemHolder.progressBar.setProgress(progress);
                        itemHolder.positionView.setText(TimeFormatter.formatTime(progress));
                        itemHolder.durationView.setText(TimeFormatter.formatTime(max));
                    }
                }
            } else {
                onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The skin is applied again on every full bind, so recycled row views take the current
            // style before the data is bound.
            SkinApplier.getInstance().apply(holder.itemView);
            Audio audio = filteredAudios.get(position);
            ((AudioViewHolder) holder).bind(audio, keyword, highlightColor);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.fragment_audio_ringtone_item, parent, false);
            // Each holder gets the host activity and the fragment's type.
            return new AudioViewHolder(view, activity, type);
        }
    }
}
