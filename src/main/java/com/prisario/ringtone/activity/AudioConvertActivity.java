/*
 * Lists the shared playlist with per-row play and volume buttons, above three option rows whose
 * taps write formatType, bitrate and sampleRate. Preview goes through the shared
 * AudioPlayerController, and this activity registers as its listener so the rows' play and pause
 * icons follow it. Save builds one full-length source per item at volume 1, puts the item volumes
 * in a parallel array, picks a free name for each item and starts the render activity with type 3.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import app.audio.clip.AudioPlayerController;
import app.audio.clip.PlaylistManager;
import app.audio.dialog.SetVolumeDialog;
import app.audio.ringtone.operation.FileOperations;
import app.platform.StatusBarUtils;
import app.platform.TimeFormatter;
import app.ringtone.dialog.AudioPlaybackListener;
import app.util.AppUtils;
import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

/**
 * Converts the selected audios (PlaylistManager's playlist) to another format, bit rate and
 * sample rate, each at its own volume; save hands them to AudioRenderActivity as a batch.
 */
public class AudioConvertActivity extends BaseActivity implements View.OnClickListener, AudioPlaybackListener {
    /**
     * Labels are built from these arrays and a tapped index maps straight back into them, so the
     * label order and the value order stay the same.
     */
    public static final int[] BITRATES = {64000, 128000, 192000, 256000, 320000};
    public static final int[] SAMPLE_RATES = {22050, 32000, 44100, 48000};

    public ItemAdapter adapter;
    /** 1 wav, 2 mp3, 3 aac, 4 flac, 5 m4a. */
    public int formatType = 2;
    /**
     * This default is index 2 of BITRATES and the sample rate default is index 2 of SAMPLE_RATES,
     * which matches the index 2 preselected for both rows in onViewCreated.
     */
    public int bitrate = 192000;
    public int sampleRate = 44100;

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_convert;
    }

    @Override
    public boolean onReadArguments(Bundle savedInstanceState) {
        // The adapter and save both read the playlist, so an empty playlist returns true here
        // without going to the base handling.
        if (PlaylistManager.getInstance().size() == 0) {
            return true;
        }
        return super.onReadArguments(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarPadding(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.transform);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_audio_mix);
        toolbar.getMenu().findItem(R.id.menu_save).getActionView().setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // No item animator, so the whole-list rebinds on every playback change redraw rows without
        // animating them.
        recyclerView.setItemAnimator(null);
        adapter = new ItemAdapter();
        // The adapter holds the playlist object itself, so save reads whatever that list holds at
        // the moment it runs.
        adapter.items = PlaylistManager.getInstance().playlist;
        recyclerView.setAdapter(adapter);

        String[] formats = new String[FileOperations.FORMAT_NAMES.length];
        for (int i = 0; i < formats.length; i++) {
            formats[i] = FileOperations.FORMAT_NAMES[i].toUpperCase();
        }
        // formatType counts from 1 and the option index counts from 0: the default 2 preselects
        // index 1, and tapping index 3 stores 4.
        addOptions(view.findViewById(R.id.format_layout), formats, formatType - 1, index -> formatType = index + 1);
        String[] bitrates = new String[BITRATES.length];
        for (int i = 0; i < bitrates.length; i++) {
            // Integer division turns 192000 into the label 192kbps.
            bitrates[i] = BITRATES[i] / 1000 + "kbps";
        }
        addOptions(view.findViewById(R.id.bitrate_layout), bitrates, 2, index -> bitrate = BITRATES[index]);
        String[] rates = new String[SAMPLE_RATES.length];
        for (int i = 0; i < rates.length; i++) {
            rates[i] = SAMPLE_RATES[i] + "Hz";
        }
        addOptions(view.findViewById(R.id.sample_rate_layout), rates, 2, index -> sampleRate = SAMPLE_RATES[index]);

        AudioPlayerController controller = AudioPlayerController.getInstance();
        // The check keeps this activity in the controller's listener list at most once.
        if (!controller.listeners.contains(this)) {
            controller.listeners.add(this);
        }
    }

    /**
     * One button per label in the row; exactly one is selected.
     */
    public final void addOptions(LinearLayout layout, String[] labels, int selected, IntConsumer listener) {
        for (int i = 0; i < labels.length; i++) {
            TextView option = (TextView) getLayoutInflater().inflate(R.layout.layout_convert_option, layout, false);
            option.setText(labels[i]);
            option.setSelected(i == selected);
            final int index = i;
            option.setOnClickListener(v -> {
                // Every child of the row is reset, so the row is expected to hold only these
                // options for the child positions to match the indexes.
                for (int j = 0; j < layout.getChildCount(); j++) {
                    layout.getChildAt(j).setSelected(j == index);
                }
                // The caller receives the 0-based index after the row has been updated.
                listener.accept(index);
            });
            layout.addView(option);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_save && AppUtils.canOperate()) {
            AudioPlayerController.getInstance().stop();
            // formatType - 1 turns the 1-based type into the array position of its extension.
            String extension = FileOperations.FORMAT_NAMES[formatType - 1];
            String directory = AppUtils.getAppDirectory() + "Convert/";
            List<Audio> items = adapter.items;
            ArrayList<AudioSource> sources = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            // volumes[i] lines up with sources.get(i) and names.get(i); each source carries volume
            // 1, and the item's own volume travels in this array.
            float[] volumes = new float[items.size()];
            for (int i = 0; i < items.size(); i++) {
                Audio audio = items.get(i);
                sources.add(new AudioSource(audio.path, 0, audio.duration, 1f));
                volumes[i] = audio.volume;
                // Free both on disk and within this batch.
                String base = audio.getTitle().replace("?", "_");
                String name = base;
                // Tries base, then base_1, base_2 and so on. For example, two items titled Song
                // with Song.mp3 already present become Song_1 and Song_2.
                for (int n = 1; names.contains(name) || new File(directory + name + "." + extension).exists(); n++) {
                    name = base + "_" + n;
                }
                names.add(name);
            }
            Intent intent = new Intent(this, AudioRenderActivity.class);
            // This screen sends type 3, while the merge screen sends type 1 for its joined output.
            intent.putExtra("type", 3);
            intent.putExtra("audioSourceList", sources);
            intent.putStringArrayListExtra("filenames", names);
            intent.putExtra("volumes", volumes);
            intent.putExtra("formatType", formatType);
            intent.putExtra("bitrate", bitrate);
            intent.putExtra("sampleRate", sampleRate);
            startActivity(intent);
        }
    }

    @Override
    public void onAudioChanged(Audio audio) {
        // A change of the current audio or of the play state can flip the icons of two rows, so
        // the whole list is rebound.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgressChanged(int position, int duration) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared controller is paused whenever this screen leaves the foreground.
        AudioPlayerController.getInstance().pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed so that the shared controller no longer refers to this destroyed
        // activity.
        AudioPlayerController.getInstance().listeners.remove(this);
        AudioPlayerController.getInstance().stop();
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
            holder.infoView.setText(TimeFormatter.format(audio.duration) + " | " + ViewUtils.formatSize(AudioConvertActivity.this, audio.size));
            AudioPlayerController controller = AudioPlayerController.getInstance();
            // A row shows pause only when it is the current audio and the controller is playing;
            // every other row shows play.
            boolean playing = audio.equals(controller.getCurrentAudio()) && controller.isPlaying();
            holder.imageView.setImageResource(playing ? R.drawable.vector_main_pause : R.drawable.vector_main_play);
        }

        @Override
        public int getItemCount() {
            // items stays null until onViewCreated assigns the playlist, and until then the list
            // counts as empty.
            return items == null ? 0 : items.size();
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView imageView;
        public final TextView titleView;
        public final TextView infoView;
        public Audio audio;

        public ItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image);
            titleView = itemView.findViewById(R.id.item_title);
            infoView = itemView.findViewById(R.id.item_subtitle);
            ImageView moreView = itemView.findViewById(R.id.more_view);
            // On this screen the row's more button is reused as a volume button.
            moreView.setImageResource(R.drawable.ic_volume);
            imageView.setOnClickListener(this);
            moreView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            AudioPlayerController controller = AudioPlayerController.getInstance();
            if (v.getId() == R.id.more_view) {
                SetVolumeDialog dialog = new SetVolumeDialog();
                Bundle bundle = new Bundle();
                // The dialog receives the row position and the item's current volume as arguments.
                bundle.putInt("index", getAdapterPosition());
                bundle.putFloat("volume", audio.volume);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), null);
            } else if (audio.equals(controller.getCurrentAudio())) {
                // Tapping the row that is already loaded only toggles playback.
                controller.togglePlay();
            } else {
                // The player's volume is set to this item's volume before loadAudio, so it is
                // already in place when the item loads.
                controller.player.volume = audio.volume;
                controller.loadAudio(audio);
            }
        }
    }
}
