/*
 * Bottom sheet for choosing fade-in and fade-out lengths from 0 to 10 seconds in 0.1-second steps,
 * each held by a seek bar with minus and plus buttons. The seek bar is the single source of the
 * value: the buttons only move its progress, and onProgressChanged turns progress into the
 * fadeIn/fadeOut fields, the label and the buttons' enabled state. Save writes both values into
 * whichever editing activity hosts the dialog (trim, merge or mix) and into its playback object as
 * milliseconds.
 */
package app.audio.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.view.SeekBar;
import com.prisario.ringtone.activity.AudioMergeActivity;
import com.prisario.ringtone.activity.AudioMixActivity;
import com.prisario.ringtone.activity.AudioTrimActivity;

import app.ringtone.dialog.BottomSheetDialog;
import app.core.ringtone.media.player.AudioMixer;
import app.audio.clip.AudioPlayer;
import app.audio.clip.MergePlaybackController;
import androidx.core.widget.ImageViewCompat;
import app.platform.ColorUtils;

import mix.music.djing.remix.song.R;

public class FadeSettingDialog extends BottomSheetDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Fade-in length in seconds, always the fade-in seek bar progress divided by 10 once the view
     * exists.
     */
    public float fadeIn;
    public float fadeOut;
    public ImageView fadeInSubButton, fadeInAddButton;
    public SeekBar fadeInSeekBar;
    public TextView fadeInText;
    public TextView fadeOutText;
    public ImageView fadeOutSubButton, fadeOutAddButton;
    public SeekBar fadeOutSeekBar;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == fadeInSeekBar) {
            // Progress maps to tenths of a second: 25 becomes 2.5, and the label reads "2.5s".
            fadeIn = progress / 10f;
            fadeInText.setText(fadeIn + "s");
            // At the ends of the range the matching button is disabled: the plus button at
            // progress 100, the minus button at 0.
            fadeInAddButton.setEnabled(progress != fadeInSeekBar.getMax());
            fadeInSubButton.setEnabled(progress != 0);
        } else if (seekBar == fadeOutSeekBar) {
            fadeOut = progress / 10f;
            fadeOutText.setText(fadeOut + "s");
            fadeOutAddButton.setEnabled(progress != fadeOutSeekBar.getMax());
            fadeOutSubButton.setEnabled(progress != 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.fade_in_sub:
                // Buttons step progress by one (0.1 s) and are bounded to 0..max here as well;
                // fadeIn itself changes only in onProgressChanged.
                if (fadeInSeekBar.getProgress() > 0) {
                    fadeInSeekBar.setProgress(fadeInSeekBar.getProgress() - 1);
                }
                break;
            case R.id.fade_in_add:
                if (fadeInSeekBar.getProgress() < fadeInSeekBar.getMax()) {
                    fadeInSeekBar.setProgress(fadeInSeekBar.getProgress() + 1);
                }
                break;
            case R.id.fade_out_sub:
                if (fadeOutSeekBar.getProgress() > 0) {
                    fadeOutSeekBar.setProgress(fadeOutSeekBar.getProgress() - 1);
                }
                break;
            case R.id.fade_out_add:
                if (fadeOutSeekBar.getProgress() < fadeOutSeekBar.getMax()) {
                    fadeOutSeekBar.setProgress(fadeOutSeekBar.getProgress() + 1);
                }
                break;
            case R.id.save:
                // Only the three host types checked below are updated; under any other host the
                // dialog just closes with nothing saved.
                dismiss();
                if (activity instanceof AudioTrimActivity) {
                    AudioTrimActivity trimActivity = (AudioTrimActivity) activity;
                    trimActivity.fadeIn = fadeIn;
                    trimActivity.fadeOut = fadeOut;
                    AudioPlayer player = trimActivity.player;
                    // Seconds become whole milliseconds by truncation, so 2.5 s gives 2500 ms.
                    player.fadeInMs = (int) (fadeIn * 1000);
                    player.fadeOutMs = (int) (fadeOut * 1000);
                } else if (activity instanceof AudioMergeActivity) {
                    AudioMergeActivity mergeActivity = (AudioMergeActivity) activity;
                    mergeActivity.fadeIn = fadeIn;
                    mergeActivity.fadeOut = fadeOut;
                    MergePlaybackController controller = mergeActivity.playbackController;
                    controller.fadeInMs = (int) (fadeIn * 1000.0F);
                    controller.fadeOutMs = (int) (fadeOut * 1000.0F);
                    Log.d("TAG", "onUpdateFade: " + mergeActivity.fadeIn + "," + mergeActivity.fadeOut);
                } else if (activity instanceof AudioMixActivity) {
                    AudioMixActivity mixActivity = (AudioMixActivity) activity;
                    mixActivity.fadeIn = fadeIn;
                    mixActivity.fadeOut = fadeOut;
                    AudioMixer mixer = mixActivity.mixer;
                    mixer.fadeInMs = (int) (fadeIn * 1000);
                    mixer.fadeOutMs = (int) (fadeOut * 1000);
                    // For the mix host, when both fades are exactly zero, the activity's own
                    // volume is passed to setVolumeGain again after the mixer fields are written.
                    if (Float.compare(fadeIn, 0.0F) == 0 && Float.compare(fadeOut, 0.0F) == 0) {
                        mixActivity.setVolumeGain(mixActivity.volume);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments both fields keep their default of 0.
            fadeIn = args.getFloat("fadeIn");
            fadeOut = args.getFloat("fadeOut");
        }
        // Values are clamped to 0..10 seconds so the seek bar position stays within its 0..100
        // range; 12.3 becomes 10, which gives progress 100.
        fadeIn = Math.max(0, Math.min(10, fadeIn));
        fadeOut = Math.max(0, Math.min(10, fadeOut));
        View view = inflater.inflate(R.layout.dialog_fade_setting, container, false);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        fadeInText = view.findViewById(R.id.fade_in);
        fadeOutText = view.findViewById(R.id.fade_out);
        fadeInSubButton = view.findViewById(R.id.fade_in_sub);
        fadeInAddButton = view.findViewById(R.id.fade_in_add);
        fadeOutSubButton = view.findViewById(R.id.fade_out_sub);
        fadeOutAddButton = view.findViewById(R.id.fade_out_add);
        fadeInSubButton.setOnClickListener(this);
        fadeInAddButton.setOnClickListener(this);
        fadeOutSubButton.setOnClickListener(this);
        fadeOutAddButton.setOnClickListener(this);
        ImageViewCompat.setImageTintList(fadeInSubButton, ColorUtils.createStateList(0xffffffff, 0x80ffffff));
        ImageViewCompat.setImageTintList(fadeInAddButton, ColorUtils.createStateList(0xffffffff, 0x80ffffff));
        ImageViewCompat.setImageTintList(fadeOutSubButton, ColorUtils.createStateList(0xffffffff, 0x80ffffff));
        ImageViewCompat.setImageTintList(fadeOutAddButton, ColorUtils.createStateList(0xffffffff, 0x80ffffff));
        fadeInSeekBar = view.findViewById(R.id.fade_in_seekbar);
        fadeOutSeekBar = view.findViewById(R.id.fade_out_seekbar);
        // Listeners are attached before the initial progress is set; the labels and button states
        // are written only in onProgressChanged, never directly in this method.
        fadeInSeekBar.setOnSeekBarChangeListener(this);
        fadeOutSeekBar.setOnSeekBarChangeListener(this);
        // The maximum is set before the progress so the initial value is placed against the 0..100
        // range: fadeIn 2.5 gives progress 25.
        fadeInSeekBar.setMax(100);
        fadeOutSeekBar.setMax(100);
        fadeInSeekBar.setProgress((int) (fadeIn * 10));
        fadeOutSeekBar.setProgress((int) (fadeOut * 10));
        return view;
    }

    /**
     * Packs both lengths under the keys onCreateView reads; out-of-range values are clamped there,
     * not here.
     */
    public static FadeSettingDialog newInstance(float fadeIn, float fadeOut) {
        FadeSettingDialog fadeSettingDialog = new FadeSettingDialog();
        Bundle args = new Bundle();
        args.putFloat("fadeIn", fadeIn);
        args.putFloat("fadeOut", fadeOut);
        fadeSettingDialog.setArguments(args);
        return fadeSettingDialog;
    }
}
