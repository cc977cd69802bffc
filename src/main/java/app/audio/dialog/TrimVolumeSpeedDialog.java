/*
 * Bottom sheet for the trim screen that edits a volume from 0 to 5 and a speed from 0.5 to 2, each
 * with a seek bar and step buttons, then applies both to the trim screen's player on save. Volume
 * uses progress 0–500, with 100 as unity. Speed uses a 0–100 bar whose two mapping branches meet
 * at progress 20, where the sign mark is set. Each progress change recomputes the volume and speed
 * fields from the bar, so the step buttons only move bars and save reads the fields.
 */
package app.audio.dialog;

import android.graphics.Color;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.view.SeekBar;
import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.view.MySeekBar;

import app.ringtone.dialog.BottomSheetDialog;
import app.audio.clip.AudioPlayer;
import ui.skin.SkinStyle;
import app.platform.ColorUtils;
import app.platform.ToastUtils;
import androidx.core.widget.ImageViewCompat;

import mix.music.djing.remix.song.R;

public class TrimVolumeSpeedDialog extends BottomSheetDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public MySeekBar volumeSeekBar;
    public ImageView volumeSubButton;
    public ImageView volumeAddButton;

    public ImageView speedSubButton;
    public ImageView speedAddButton;

    public TextView volumeText;
    public TextView speedText;

    // 音量 0-5
    public float volume;
    // 速度 0-2
    public float speed;
    // 最小最大播放倍速
    public float MAX_SPEED = 2.0f, MIN_SPEED = 0.5f;

    public MySeekBar speedSeekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments leave both fields at 0.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.volume = arguments.getFloat("volume");
            this.speed = arguments.getFloat("speed");
        }
        View dialogView = inflater.inflate(R.layout.dialog_trim_set_volume, container, false);
        dialogView.findViewById(R.id.close).setOnClickListener(this);
        dialogView.findViewById(R.id.save).setOnClickListener(this);
        volumeText = dialogView.findViewById(R.id.volume);
        speedText = dialogView.findViewById(R.id.speed);
        volumeSubButton = dialogView.findViewById(R.id.volume_sub);
        volumeAddButton = dialogView.findViewById(R.id.volume_add);
        speedSubButton = dialogView.findViewById(R.id.speed_sub);
        speedAddButton = dialogView.findViewById(R.id.speed_add);
        volumeSubButton.setOnClickListener(this);
        volumeAddButton.setOnClickListener(this);
        speedSubButton.setOnClickListener(this);
        speedAddButton.setOnClickListener(this);
        volumeSeekBar = dialogView.findViewById(R.id.volume_seekBar);
        speedSeekBar = dialogView.findViewById(R.id.speed_seekBar);
        // The range is set before the listener, as setMax reports progress 0, which would
        // overwrite the given volume.
        volumeSeekBar.setMax(500);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        speedSeekBar.setOnSeekBarChangeListener(this);
        volumeSeekBar.setSignProgress(100);
        // Volume maps at 100 steps per unit, e.g. 1.5 becomes progress 150.
        volumeSeekBar.setProgress(Math.round(volume * 100));

        speedSeekBar.setMax(100);
        speedSeekBar.setSignProgress(20);
        // Speed goes through speedToProgress to a fraction, which is then scaled by the max of
        // 100.
        speedSeekBar.setProgress(Math.round(speedToProgress(speed) * speedSeekBar.getMax()));

        // These also write volume and speed back from the integer progress, so the fields hold the
        // rounded values the bars show.
        updateVolumeText(volumeSeekBar.getProgress());
        updateSpeedText(speedSeekBar.getProgress());
        return dialogView;
    }


    @Override
    public boolean onTagApplied(SkinStyle skinStyle, Object tag, View view) {
        // Views tagged volumeDialogIcon get the white and half-white tint and the tag counts as
        // handled; other tags go to the base class.
        if ("volumeDialogIcon".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.getColor(Color.WHITE, 0x80FFFFFF));
            }
            return true;
        }
        return super.onTagApplied(skinStyle, tag, view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            dismiss();
        } else if (v.getId() == R.id.save) {
            dismiss();
            if (activity instanceof AudioTrimActivity) {
                AudioTrimActivity trimActivity = (AudioTrimActivity) activity;
                float newSpeed = speed;
                trimActivity.volume = volume;
                trimActivity.speed = newSpeed;
                AudioPlayer player = trimActivity.player;
                // The player's own volume is capped at 1 and the part above it goes through the
                // loudness enhancer, while player.volume keeps the full 0–5 value.
                player.applyVolume(volume > 1.0f ? 1.0f : volume);
                player.volume = volume;
                // volumes above 100% are amplified through the loudness enhancer
                if (volume > 1.0f) {
                    // Gain grows by 300 per unit above 1, e.g. volume 1.5 gives (int)(0.5 × 300) =
                    // 150.
                    player.loudnessEnhancer.setTargetGain((int) ((volume - 1.0f) * 300.0f));
                    player.loudnessEnhancer.setEnabled(true);
                } else {
                    player.loudnessEnhancer.setEnabled(false);
                }
                // A speed outside 0–2 falls back to normal speed.
                if (newSpeed < 0.0f || newSpeed > 2.0f) {
                    newSpeed = 1.0f;
                }
                // A playing player gets the speed at once through PlaybackParams, which needs API
                // 23; a stopped one is flagged with speedPending, and player.speed records the
                // value either way.
                if (player.isPlaying()) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        PlaybackParams playbackParams = player.mediaPlayer.getPlaybackParams();
                        playbackParams.setSpeed(newSpeed);
                        player.mediaPlayer.setPlaybackParams(playbackParams);
                    }
                } else {
                    player.speedPending = true;
                }
                player.speed = newSpeed;
            }
        } else if (v.getId() == R.id.volume_add) {
            // Volume steps are one progress unit, i.e. 0.01, bounded by 0 and 500.
            if (volumeSeekBar.getProgress() >= volumeSeekBar.getMax()) {
                return;
            }
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 1);
        } else if (v.getId() == R.id.volume_sub) {
            if (volumeSeekBar.getProgress() <= 0) {
                return;
            }
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
        } else if (v.getId() == R.id.speed_add) {
            // The current speed is read back from the bar rather than the field, then stepped by
            // 0.1 and clamped.
            float currentSpeed = progressToSpeed(speedSeekBar.getProgress() * 1.0f / speedSeekBar.getMax());
            if (currentSpeed >= MAX_SPEED) {
                return;
            }
            // Rounding to whole progress means the stored speed may differ slightly from current +
            // 0.1; updateSpeedText recomputes it from the progress set here.
            float newSpeed = currentSpeed + 0.1f;
            if (newSpeed > MAX_SPEED) {
                newSpeed = MAX_SPEED;
                speedSeekBar.setProgress(Math.round(speedToProgress(newSpeed) * speedSeekBar.getMax()));
            } else {
                speedSeekBar.setProgress(Math.round(speedToProgress(newSpeed) * speedSeekBar.getMax()));
            }
        } else if (v.getId() == R.id.speed_sub) {
            float currentSpeed = progressToSpeed(speedSeekBar.getProgress() * 1.0f / speedSeekBar.getMax());
            if (currentSpeed <= MIN_SPEED) {
                return;
            }
            float newSpeed = currentSpeed - 0.1f;
            if (newSpeed < MIN_SPEED) {
                newSpeed = MIN_SPEED;
                speedSeekBar.setProgress(Math.round(speedToProgress(newSpeed) * speedSeekBar.getMax()));
            } else {
                speedSeekBar.setProgress(Math.round(speedToProgress(newSpeed) * speedSeekBar.getMax()));
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both bars share this listener, so the bar's identity picks which text to refresh.
        if (seekBar == volumeSeekBar) {
            updateVolumeText(progress);
        } else if (seekBar == speedSeekBar) {
            updateSpeedText(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Speeds above 1 take the branch offset by 0.2 and divided by 1.25, others the branch divided
     * by 5; these mirror the multipliers 1.25 and 5 in progressToSpeed.
     */
    public final float speedToProgress(float speed) {
        if (speed > 1) {
            return 0.2f + ToastUtils.inverseLerp(1, 2, speed) / 1.25f;
        }
        return ToastUtils.inverseLerp(.5f, 1, speed) / 5.0f;
    }


    /**
     * Takes a 0–1 fraction. Below 0.2 it stretches the fraction by 5 onto the endpoints 5–10;
     * otherwise it stretches the rest by 1.25 onto 10–20. Dividing by 10 turns those endpoints
     * into speeds of 0.5–1.0 and 1.0–2.0.
     */
    public final float progressToSpeed(float progress) {
        float speed;
        if (progress < 0.2f) {
            speed = ToastUtils.interpolateRange(5, 10, progress * 5);
        } else {
            speed = ToastUtils.interpolateRange(10, 20, (progress - 0.2f) * 1.25f);
        }
        return speed / 10f;
    }

    public final void updateSpeedText(int progress) {
        // Writes speed as a side effect, and that is the value save applies.
        this.speed = progressToSpeed(progress * 1.0f / speedSeekBar.getMax());
        speedText.setText(activity.getString(R.string.audio_speed)
                + ": " + speed + " x");
        // Exact float equality, so a button is disabled only when the mapping yields exactly
        // MAX_SPEED or MIN_SPEED.
        speedAddButton.setEnabled(this.speed != MAX_SPEED);
        speedSubButton.setEnabled(this.speed != MIN_SPEED);
    }

    public final void updateVolumeText(int progress) {
        // Writes volume as a side effect, e.g. progress 250 gives 2.5, shown as 250%.
        this.volume = progress / 100.0f;
        volumeText.setText(activity.getString(R.string.current_volume)
                + ": " + (int) progress + "%");
        volumeAddButton.setEnabled(progress != volumeSeekBar.getMax());
        volumeSubButton.setEnabled(progress != 0);
    }

}
