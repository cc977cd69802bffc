/*
 * Bottom sheet that lets the user pick a volume between 0 and 1 for one audio and, on save, writes
 * it into whichever of the merge, convert or mix screens opened it. The arguments volume, index
 * and isShort are read before the layout is built. The seek bar runs 0–100, and every progress
 * change rewrites volume, so the value saved is the one the bar shows. The plus, minus and reset
 * buttons only move the bar; everything else follows from its callback.
 */
package app.audio.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.view.SeekBar;
import com.prisario.ringtone.activity.AudioConvertActivity;
import com.prisario.ringtone.activity.AudioMergeActivity;
import com.prisario.ringtone.activity.AudioMixActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.MySeekBar;

import app.ringtone.dialog.BottomSheetDialog;
import app.core.ringtone.media.player.AudioMixer;
import app.audio.clip.AudioPlayer;
import app.audio.clip.AudioPlayerController;
import app.audio.clip.MergePlaybackController;
import app.audio.clip.PlaylistManager;
import app.platform.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import java.util.List;

import mix.music.djing.remix.song.R;

public class SetVolumeDialog extends BottomSheetDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    public MySeekBar seekBar;

    public ImageView addButton;
    public ImageView subButton;
    public TextView volumeText;
    /**
     * Fraction from 0 to 1, set from the arguments and then from every seek-bar progress change;
     * this is the value applied on save.
     */
    public float volume;
    /**
     * Position in the shared playlist; -1 when not given, which makes merge and convert saves skip
     * the update.
     */
    public int index;

    // 是否是短音频
    public boolean isShort;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before initSeekBar, which reads volume to place the bar.
        loadArguments();
        View dialogView = inflater.inflate(R.layout.dialog_set_volume, container, false);
        dialogView.findViewById(R.id.close).setOnClickListener(this);
        dialogView.findViewById(R.id.save).setOnClickListener(this);
        dialogView.findViewById(R.id.reset).setOnClickListener(this);
        volumeText = dialogView.findViewById(com.prisario.audio.R.id.title);
        subButton = dialogView.findViewById(R.id.sub);
        addButton = dialogView.findViewById(com.prisario.audio.R.id.add);
        ImageViewCompat.setImageTintList(subButton, ColorUtils.getColor(Color.WHITE, 0x80FFFFFF));
        ImageViewCompat.setImageTintList(addButton, ColorUtils.getColor(Color.WHITE, 0x80FFFFFF));
        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        seekBar = dialogView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        initSeekBar();
        return dialogView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            dismiss();
        } else if (v.getId() == R.id.save) {
            dismiss();
            // The type of the screen that opened the dialog picks the target; any other activity
            // only gets the dialog closed.
            if (activity instanceof AudioMergeActivity) {
                AudioMergeActivity mergeActivity = (AudioMergeActivity) activity;
                List<Audio> audios = PlaylistManager.getInstance().playlist;
                if (index >= 0 && index < audios.size()) {
                    audios.get(index).volume = volume;
                    MergePlaybackController controller = mergeActivity.playbackController;
                    // only the track that is currently loaded needs its player volume updated
                    if (index == controller.index) {
                        AudioPlayer player = controller.activeTrack;
                        Audio audio = controller.audios.get(index);
                        float playerVolume = player.volume;
                        // A player volume of 1 or more leaves the track volume as is; below 1 it
                        // scales it, e.g. player 0.5 and track 0.8 give 0.4.
                        player.applyVolume(playerVolume >= 1.0f ? audio.volume : audio.volume * playerVolume);
                    }
                }
            } else if (activity instanceof AudioConvertActivity) {
                List<Audio> audios = PlaylistManager.getInstance().playlist;
                if (index >= 0 && index < audios.size()) {
                    audios.get(index).volume = volume;
                    // The convert screen has one shared player, so the new volume is applied to it
                    // directly, without comparing indexes.
                    AudioPlayerController.getInstance().player.applyVolume(volume);
                }
            } else if (activity instanceof AudioMixActivity) {
                AudioMixActivity mixActivity = (AudioMixActivity) activity;
                // isShort picks which of the mixer's two tracks, short or long, takes the value;
                // both the activity and the mixer keep a copy.
                if (isShort) {
                    mixActivity.shortVolume = volume;
                    AudioMixer mixer = mixActivity.mixer;
                    mixer.shortVolume = volume;
                    float masterVolume = mixActivity.volume;
                    // A master volume under 1 scales the gain, e.g. 0.6 × 0.5 = 0.3; at 1 or above
                    // the gain is the raw volume.
                    mixer.setShortGain(masterVolume < 1.0f ? volume * masterVolume : volume);
                } else {
                    mixActivity.longVolume = volume;
                    AudioMixer mixer = mixActivity.mixer;
                    mixer.longVolume = volume;
                    float masterVolume = mixActivity.volume;
                    mixer.setLongGain(masterVolume < 1.0f ? volume * masterVolume : volume);
                }
            }
        } else if (v.getId() == R.id.reset) {
            // Full scale, which onProgressChanged turns into a volume of 1.0.
            seekBar.setProgress(seekBar.getMax());
        } else if (v.getId() == com.prisario.audio.R.id.add) {
            // Stops at the ends, so one tap moves one percent and never leaves 0–max.
            if (seekBar.getProgress() >= seekBar.getMax()) {
                return;
            }
            seekBar.setProgress(seekBar.getProgress() + 1);
        } else if (v.getId() == R.id.sub) {
            if (seekBar.getProgress() <= 0) {
                return;
            }
            seekBar.setProgress(seekBar.getProgress() - 1);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fraction of max, e.g. progress 45 of 100 gives 0.45.
        this.volume = progress * 1.0f / seekBar.getMax();
        updateVolumeText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void initSeekBar() {
        seekBar.setMax(100);
        // Truncates, so a volume of 0.457 lands on 45 and becomes 0.45 once the bar reports it.
        seekBar.setProgress((int) (volume * seekBar.getMax()));
    }

    public void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            volume = arguments.getFloat("volume");
            index = arguments.getInt("index", -1);
            isShort = arguments.getBoolean("isShort", false);
        }
        // Clamps into 0–1, so a stored 1.3 opens at full scale; a missing key reads as 0.
        volume = Math.max(0, Math.min(1, volume));
    }

    public void updateVolumeText(int i) {
        volumeText.setText(activity.getString(R.string.current_volume)
                + ": " + (int) i + "%");
        // The label shows raw progress as a percent, which matches because max is 100; add is
        // disabled at the top and sub at zero.
        addButton.setEnabled(i != seekBar.getMax());
        subButton.setEnabled(i != 0);
    }
}
