/*
 * Shows the saved outputs and keeps them in step with the shared player and a selection. loadData
 * reads the table rows in the three output folders, newest first. onDataLoaded puts them in the
 * list, keeps in the selection only audios still present, and switches the empty view. After a
 * delete has changed the count, it also ends AudioOutputActivity's select mode. selectMode and
 * selectedAudios are read by every holder, and setSelectMode, clearSelection and player events
 * redraw them all. The hosting activity must be an AudioOutputActivity wherever it is cast.
 */
package app.ringtone.selector;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.AudioOutputActivity;
import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;
import java.util.List;

import app.audio.clip.AudioPlayerController;
import app.audio.data.AudioDao;
import app.audio.data.AudioDaoHolder;
import app.audio.dialog.AudioMoreDialog;
import app.core.ringtone.ui.empty.EmptyViewHelper;
import app.platform.FileUtils;
import app.platform.Logger;
import app.platform.TimeFormatter;
import app.ringtone.dialog.AudioPlaybackListener;
import app.ringtone.dialog.BaseEventDialog;
import app.util.AppUtils;
import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

/**
 * The ringtone maker's outputs (cut ringtones and merges, mixes, conversions), newest first. A row
 * plays or pauses its audio, its menu offers the per-file actions; in select mode rows are picked
 * for sharing or deleting.
 */
public class OutputFolderFragment extends BaseEventDialog implements AudioPlaybackListener {
    public OutputAdapter adapter;
    public EmptyViewHelper emptyViewHelper;
    /**
     * Membership goes by Audio.equals, which is how retainAll, contains and remove find entries.
     */
    public final List<Audio> selectedAudios = new ArrayList<>();
    public boolean selectMode;
    /** Rows before a delete; once the list has another count the selection ends. -1: none. */
    public int countBeforeDelete = -1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_output_folder;
    }

    @Override
    public void initViews(View view, LayoutInflater inflater, Bundle bundle) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // No item animator: every player event and reload redraws all rows, and these redraws are
        // not animated.
        recyclerView.setItemAnimator(null);
        // The adapter and its rows are kept when the view is recreated, until the next load
        // replaces them.
        if (adapter == null) {
            adapter = new OutputAdapter(inflater);
        }
        recyclerView.setAdapter(adapter);
        emptyViewHelper = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        loadDataAsync(null);
        AudioPlayerController controller = AudioPlayerController.getInstance();
        if (!controller.listeners.contains(this)) {
            controller.listeners.add(this);
        }
    }

    @Override
    public void onDestroyView() {
        AudioPlayerController.getInstance().listeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public Object loadData(Object data) {
        List<Audio> audios = new ArrayList<>();
        AudioDao dao = AudioDaoHolder.getInstance();
        Cursor cursor = null;
        try {
            // A file name is appended to each directory and its parent taken, giving the
            // directory's path in the form compared with the folder column. For example,
            // ".../Convert/a" gives ".../Convert".
            String[] folders = {
                    FileUtils.getParentPath(ViewUtils.getRingtoneDir() + "a"),
                    FileUtils.getParentPath(ViewUtils.getMixDir() + "a"),
                    FileUtils.getParentPath(AppUtils.getAppDirectory() + "Convert/a")};
            // The folder must match exactly, so files in sub-folders of these directories are not
            // listed.
            cursor = dao.getDatabase().rawQuery("select * from audiotbl where state = 0 and (folder = ? or folder = ? or folder = ?) order by date desc", folders);
            while (cursor.moveToNext()) {
                audios.add(dao.readAudio(cursor));
            }
        } catch (Exception e) {
            // After a failure the audios read so far are still shown.
            Logger.error("OutputFolderFragment", e);
        } finally {
            ViewUtils.closeCursor(cursor);
            dao.close();
        }
        return audios;
    }

    @Override
    public void onDataLoaded(Object arg, Object data) {
        adapter.items = (List<Audio>) data;
        // Audios that are no longer listed, such as deleted ones, leave the selection.
        selectedAudios.retainAll(adapter.items);
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            emptyViewHelper.showEmpty();
        } else {
            emptyViewHelper.hideEmpty();
        }
        // For example, a delete armed with 10 rows that reloads 8 clears the mark and leaves
        // select mode; a reload that still has 10 keeps it armed.
        if (countBeforeDelete >= 0 && countBeforeDelete != adapter.getItemCount()) {
            countBeforeDelete = -1;
            AudioOutputActivity outputActivity = (AudioOutputActivity) activity;
            // Select mode ends through onBackPressed, and only if the activity is still in it.
            if (outputActivity.selectMode) {
                outputActivity.onBackPressed();
            }
        }
    }

    @Override
    public void onRefresh() {
        loadDataAsync(null);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Leaving select mode drops the selection; entering it keeps whatever is chosen.
        if (!selectMode) {
            selectedAudios.clear();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * With notify the screen's count goes back to 0 too.
     */
    public void clearSelection(boolean notify) {
        selectedAudios.clear();
        // Rows are redrawn so every check goes off.
        adapter.notifyDataSetChanged();
        if (notify) {
            ((AudioOutputActivity) activity).updateSelectedCount(0);
        }
    }

    @Override
    public void onAudioChanged(Audio audio) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgressChanged(int position, int duration) {
    }

    public class OutputAdapter extends RecyclerView.Adapter<OutputHolder> {
        public final LayoutInflater inflater;
        public List<Audio> items = new ArrayList<>();

        public OutputAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public OutputHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OutputHolder(inflater.inflate(R.layout.fragment_audio_ringtone_item, parent, false));
        }

        @Override
        public void onBindViewHolder(OutputHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public class OutputHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView imageView;
        public final TextView titleView;
        public final TextView infoView;
        public final ImageView checkView;
        public final View moreView;
        public Audio audio;

        public OutputHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            infoView = itemView.findViewById(R.id.info);
            checkView = itemView.findViewById(R.id.checkbox);
            moreView = itemView.findViewById(R.id.more_view);
            itemView.setOnClickListener(this);
            moreView.setOnClickListener(this);
        }

        public void bind(Audio audio) {
            this.audio = audio;
            titleView.setText(audio.getTitle());
            infoView.setText(TimeFormatter.format(audio.duration) + " | " + ViewUtils.formatSize(activity, audio.size));
            AudioPlayerController controller = AudioPlayerController.getInstance();
            // Pause shows only when this audio is the current one and it is playing; otherwise the
            // audio's own play icon shows.
            boolean playing = audio.equals(controller.getCurrentAudio()) && controller.isPlaying();
            imageView.setImageResource(playing ? R.drawable.vector_main_pause : ViewUtils.getPlayIconResource(audio));
            checkView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            checkView.setSelected(selectedAudios.contains(audio));
            // In select mode the menu button is hidden, so a tap only selects.
            moreView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (v == moreView) {
                // The menu button is checked first, before the select mode and play branches.
                AudioMoreDialog.newInstance(audio).show(activity.getSupportFragmentManager(), null);
            } else if (selectMode) {
                // remove returns false when the audio was not chosen, and then it is added, so
                // each tap flips it.
                if (!selectedAudios.remove(audio)) {
                    selectedAudios.add(audio);
                }
                checkView.setSelected(selectedAudios.contains(audio));
                ((AudioOutputActivity) activity).updateSelectedCount(selectedAudios.size());
            } else {
                AudioPlayerController controller = AudioPlayerController.getInstance();
                // As with the picker's icon, the current audio toggles and any other audio is
                // loaded in its place.
                if (audio.equals(controller.getCurrentAudio())) {
                    controller.togglePlay();
                } else {
                    controller.loadAudio(audio);
                }
            }
        }
    }
}
