/*
 * Keeps the item list in the shared playlist, a MergePlaybackController for preview, and the
 * master fade and volume settings in fields. refreshPlayback is the single path that reloads the
 * controller from the list and rebuilds the timeline bar, the seek bar and the time labels. It
 * runs on creation, when a trimmed item returns through onEvent, and on request code 100. The seek
 * bar measures time on the joined timeline: MergeCallback adds the current item's offset to the
 * in-item position, and seekTimeline maps a chosen time back to an item and a position.
 */
package com.prisario.ringtone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.SeekBar;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.view.MergeSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.audio.clip.MergePlaybackController;
import app.audio.clip.MixTrackPlayer;
import app.audio.clip.PlaylistManager;
import app.audio.dialog.FadeSettingDialog;
import app.audio.dialog.MergeItemMoreDialog;
import app.audio.dialog.MergePlayModeDialog;
import app.audio.dialog.VolumeDialog;
import app.core.ringtone.event.AudioSavedEvent;
import app.platform.StatusBarUtils;
import app.platform.TimeFormatter;
import app.platform.ToastUtils;
import app.util.AppUtils;
import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

/**
 * Joins the selected audios (PlaylistManager's playlist) one after another: each item has its
 * volume, can be trimmed, replaced or removed; they are joined end to end, with a silent gap or
 * with a cross-fade, under a master volume and fades. Save hands it all to AudioRenderActivity.
 */
public class AudioMergeActivity extends BaseActivity implements View.OnClickListener, MergeItemMoreDialog.Listener, SeekBar.OnSeekBarChangeListener {
    /** True from creation to destruction; the picker underneath comes back here while it is set. */
    public static final AtomicBoolean running = new AtomicBoolean(false);

    public MergePlaybackController playbackController;
    /** The same controller as playbackController. */
    public MergePlaybackController mergeController;
    public ItemAdapter adapter;
    public MergeSeekBar mergeSeekBar;
    public SeekBar seekBar;
    public TextView currentTimeText;
    public TextView durationText;
    public ImageView playButton;
    public EditText titleView;
    /**
     * True while the finger is on the seek bar, so progress ticks do not move the thumb under it.
     */
    public boolean seeking;
    /**
     * The dialogs receive these values as arguments and save passes them on; the defaults are no
     * fade and full volume.
     */
    public float fadeIn = 0;
    public float fadeOut = 0;
    public float volume = 1f;

    public static void start(Context context) {
        Intent intent = new Intent(context, AudioMergeActivity.class);
        // CLEAR_TOP together with SINGLE_TOP returns to a running instance and drops anything
        // above it, instead of stacking a second merge screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Relays the merge players' progress (position within the current item) to the screen.
     */
    public static class MergeCallback implements MergePlaybackController.MergeListener {
        public final AudioMergeActivity activity;

        public MergeCallback(AudioMergeActivity activity) {
            this.activity = activity;
        }

        public void onProgress(int duration, int position) {
            // offset is where the current item starts on the joined timeline: position 5000 in an
            // item that starts at 30000 shows 35000.
            int time = activity.mergeController.offset + position;
            if (!activity.seeking) {
                // Only the thumb is held still while dragging; the time text keeps updating.
                activity.seekBar.setProgress(time);
            }
            activity.currentTimeText.setText(TimeFormatter.format(time));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_merge;
    }

    @Override
    public boolean onReadArguments(Bundle savedInstanceState) {
        // The selection lives in memory only; after the process was lost there is nothing to merge.
        if (PlaylistManager.getInstance().size() < 2) {
            return true;
        }
        return super.onReadArguments(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set as the screen comes up; onPause clears it only when the activity is finishing, and
        // onDestroy always clears it.
        running.set(true);
        StatusBarUtils.applyStatusBarPadding(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.home_audio_merger);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_audio_mix);
        toolbar.getMenu().findItem(R.id.menu_save).getActionView().setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ItemAdapter();
        adapter.items = PlaylistManager.getInstance().playlist;
        recyclerView.setAdapter(adapter);

        titleView = view.findViewById(R.id.title_view);
        AppUtils.setMaxLength(titleView, 120);
        titleView.setText(defaultName(adapter.items.get(0).title));
        mergeSeekBar = view.findViewById(R.id.merge_seek_bar);
        seekBar = view.findViewById(R.id.progress);
        seekBar.setOnSeekBarChangeListener(this);
        currentTimeText = view.findViewById(R.id.current_time);
        durationText = view.findViewById(R.id.duration_time);
        playButton = view.findViewById(R.id.play_pause);
        playButton.setOnClickListener(this);
        view.findViewById(R.id.merge_play_mode).setOnClickListener(this);
        view.findViewById(R.id.audio_editor_fade).setOnClickListener(this);
        view.findViewById(R.id.audio_editor_volume).setOnClickListener(this);

        playbackController = mergeController = new MergePlaybackController();
        mergeController.listener = new MergeCallback(this);
        refreshPlayback(adapter.items);
    }

    /**
     * "Audio Merger_title", then _1, _2 ... until no merge output has the name.
     */
    public final String defaultName(String title) {
        String base = getString(R.string.home_audio_merger) + "_" + title;
        String name = base;
        // Only .mp3 files in the ringtone directory are checked, which is the same test that save
        // applies to the final name.
        for (int i = 1; new File(ViewUtils.getRingtoneDir() + name + ".mp3").exists(); i++) {
            name = base + "_" + i;
        }
        return name;
    }

    /**
     * Reloads the players, the timeline and the list after the items changed.
     */
    public void refreshPlayback(List<Audio> items) {
        // An empty list leaves nothing to join, so the screen closes instead of loading.
        if (items.isEmpty()) {
            finish();
            return;
        }
        adapter.notifyDataSetChanged();
        // The mode, fadeLength and totalDuration read below are taken after setAudios, so they
        // come from the controller once it holds the new list.
        mergeController.setAudios(items, true);
        List<Integer> durations = new ArrayList<>();
        for (Audio audio : items) {
            durations.add(audio.duration);
        }
        mergeSeekBar.playMode = mergeController.mode;
        mergeSeekBar.interval = mergeController.fadeLength;
        mergeSeekBar.setDurations(durations);
        // Max and progress are in milliseconds on the joined timeline, the same unit as the
        // offsets MergeCallback adds.
        seekBar.setMax(mergeController.totalDuration);
        seekBar.setProgress(0);
        currentTimeText.setText(TimeFormatter.format(0L));
        durationText.setText(TimeFormatter.format(mergeController.totalDuration));
    }

    public final void togglePlay() {
        MergePlaybackController controller = mergeController;
        // A selected button means playing; pausing stops the gap timer and all players.
        if (playButton.isSelected()) {
            controller.stopTimer();
            controller.pauseAll();
        } else if (controller.mode == 1 && controller.remaining != controller.fadeLength) {
            // paused inside a gap: let the gap run out
            controller.startTimer();
            controller.updateSelected(true, null);
        } else if (controller.trackA.paused || controller.trackB.paused) {
            for (MixTrackPlayer track : new MixTrackPlayer[]{controller.trackA, controller.trackB}) {
                if (track.paused) {
                    track.play();
                }
            }
        } else {
            // Neither player is paused, so only the active player is started.
            controller.activeTrack.play();
        }
    }

    /**
     * Moves playback to the time on the joined timeline: the item it falls in, or the next one
     * when it falls in a gap.
     */
    public final void seekTimeline(int time) {
        MergePlaybackController controller = mergeController;
        List<Audio> audios = controller.audios;
        boolean playing = playButton.isSelected();
        // Any gap countdown is dropped and trackB is reset, so playback restarts on trackA alone.
        controller.stopTimer();
        controller.remaining = controller.fadeLength;
        controller.trackB.reset(true);
        int index = 0;
        // Scans from the last item down and stops at the first item whose start is at or before
        // the time; item 0 is the fallback and its start is never checked. With items of 10000 and
        // 20000 ms and no gap, time 15000 finds item 1 at offset 10000.
        for (int i = audios.size() - 1; i > 0; i--) {
            controller.computeOffset(i);
            if (time >= controller.offset) {
                index = i;
                break;
            }
        }
        // The offset is recomputed for the chosen index because the loop leaves it set for the
        // last item it checked.
        controller.computeOffset(index);
        int position = time - controller.offset;
        // The last item has no next item, so a time past its end keeps that position instead of
        // moving on.
        if (position >= audios.get(index).duration && index < audios.size() - 1) {
            index++;
            position = 0;
        }
        controller.activeTrack = controller.trackA;
        // The playing state carries over, so a seek made while paused stays paused.
        controller.playAt(index, playing, position, controller.trackA);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags write the text here; programmatic updates come from MergeCallback,
            // which writes the text itself.
            currentTimeText.setText(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        // The seek happens once, on release, at the thumb's final position.
        seekTimeline(seekBar.getProgress());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_save) {
            save();
        } else if (id == R.id.play_pause) {
            togglePlay();
        } else if (id == R.id.merge_play_mode) {
            MergePlayModeDialog dialog = new MergePlayModeDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("playMode", mergeController.mode);
            // fadeLength is in milliseconds, while the dialog and the render activity get seconds:
            // 1500 becomes 1.5.
            bundle.putFloat("intervalTime", mergeController.fadeLength / 1000f);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), null);
        } else if (id == R.id.audio_editor_fade) {
            FadeSettingDialog.newInstance(fadeIn, fadeOut).show(getSupportFragmentManager(), null);
        } else if (id == R.id.audio_editor_volume) {
            VolumeDialog dialog = new VolumeDialog();
            Bundle bundle = new Bundle();
            bundle.putFloat("volume", volume);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    public final void save() {
        List<Audio> items = adapter.items;
        // canOperate is checked first, so when it refuses, this method shows no message.
        if (!AppUtils.canOperate()) {
            return;
        }
        if (items.size() < 2) {
            ToastUtils.show(this, 0, getString(R.string.select_audio_1));
            return;
        }
        String name = AppUtils.getTrimmedText(titleView, false);
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(this, 0, getString(R.string.filename_null));
            return;
        }
        // A ? in the name becomes _, and it is this replaced name that is checked against existing
        // .mp3 files. Unlike on the convert screen, a taken name is refused rather than numbered.
        name = name.replace("?", "_");
        if (new File(ViewUtils.getRingtoneDir() + name + ".mp3").exists()) {
            ToastUtils.show(this, 0, getString(R.string.edit_input_name_repeat));
            return;
        }
        // Preview is paused before the render screen starts.
        mergeController.stopTimer();
        mergeController.pauseAll();
        ArrayList<AudioSource> sources = new ArrayList<>();
        for (Audio audio : items) {
            // Each source spans its whole item, from 0 to its duration, at the item's own volume.
            sources.add(new AudioSource(audio.path, 0, audio.duration, audio.volume));
        }
        Intent intent = new Intent(this, AudioRenderActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("audioSourceList", sources);
        intent.putExtra("fileName", name);
        intent.putExtra("fadeIn", fadeIn);
        intent.putExtra("fadeOut", fadeOut);
        intent.putExtra("volume", volume);
        intent.putExtra("playMode", mergeController.mode);
        intent.putExtra("intervalTime", mergeController.fadeLength / 1000f);
        startActivity(intent);
    }

    @Override
    public void onEvent(Object event) {
        // A trimmed item (opened from its menu) comes back in its place.
        if (event instanceof AudioSavedEvent) {
            AudioSavedEvent saved = (AudioSavedEvent) event;
            // An index outside the current list is ignored.
            if (saved.index >= 0 && saved.index < adapter.items.size()) {
                // The trimmed audio replaces the item in the shared playlist, and then everything
                // is reloaded from it.
                adapter.items.set(saved.index, saved.audio);
                refreshPlayback(adapter.items);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 triggers a reload, whatever the resultCode is.
        if (requestCode == 100) {
            refreshPlayback(adapter.items);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the activity is finishing, running is cleared here, ahead of onDestroy.
        if (isFinishing()) {
            running.set(false);
        }
        // Null when onViewCreated has not created the controller.
        if (mergeController != null) {
            mergeController.stopTimer();
            mergeController.pauseAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running.set(false);
        if (mergeController != null) {
            mergeController.stopTimer();
            // Cleared so the controller no longer holds this activity through MergeCallback; after
            // that both players are released.
            mergeController.listener = null;
            mergeController.trackA.release();
            mergeController.trackB.release();
        }
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        public List<Audio> items;

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(getLayoutInflater().inflate(R.layout.layout_audio_edit_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            Audio audio = items.get(position);
            holder.audio = audio;
            holder.titleView.setText(audio.getTitle());
            holder.infoView.setText(TimeFormatter.format(audio.duration));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView titleView;
        public final TextView infoView;
        public Audio audio;

        public ItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            infoView = itemView.findViewById(R.id.item_subtitle);
            itemView.findViewById(R.id.more_view).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row position and its audio go to the menu dialog, and this activity is set as
            // the dialog's listener.
            MergeItemMoreDialog dialog = MergeItemMoreDialog.newInstance(2, getAdapterPosition(), audio);
            dialog.listener = AudioMergeActivity.this;
            dialog.show(getSupportFragmentManager(), null);
        }
    }
}
