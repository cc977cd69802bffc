/*
 * Drives one deck's mixer controls. When shown is true it uses deck 0 and the left-hand views,
 * otherwise deck 1 and the right-hand ones; only the left panel also wires the shared
 * system-volume knob, the crossfader and the equalizer and settings buttons. The constructor seeds
 * every knob and seekbar from the deck's EffectManager, its speed field and PlayerManager, scaled
 * by each bar's max. A knob touch goes through onBarTouch to updateBarText and updateEffect, and
 * seekbar drags change the deck volume or the crossfade. System volume changes flow back through
 * onVolumeChanged until unregisterListener removes the left panel's registration.
 */
package app.main.loop;

import android.content.Intent;
import android.view.View;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.activity.SettingActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.view.CustomSeekBar;
import com.prisario.mix.view.ShineImageView;
import com.prisario.mix.view.visualizer.VisualizerView;
import com.prisario.mix.view.visualizer.VisualizerViewBase;
import com.prisario.music.view.RotateStepBar;

import app.player.EffectManager;
import app.player.MusicPlayer;
import app.player.PlayerManager;
import audio.focus.AudioFocusManager;
import app.util2.SettingsPreferences;
import app.util2.VibrationHelper;
import privacy.ViewUtils;
import app.util.AppUtils;
import mix.music.djing.remix.song.R;

public class MixerPanel extends ActivityHolder<MainActivity> implements View.OnClickListener, RotateStepBar.OnRotateChangedListener, CustomSeekBar.OnSeekBarChangeListener, AudioFocusManager.VolumeChangedListener {

    public EqualizerPage controlHost;
    public MusicPlayer player;
    public RotateStepBar filterBar;
    public RotateStepBar gainBar;
    public RotateStepBar trebleBar;
    public RotateStepBar midBar;
    public RotateStepBar bassBar;
    public VisualizerView visualizer;
    public CustomSeekBar soundSeekBar;
    public ShineImageView addMusicButton;

    public RotateStepBar volumeBar;
    public CustomSeekBar crossSeekBar;

    public MixerPanel(MainActivity activity, View view, boolean shown, EqualizerPage controlHost) {
        super(activity, shown);
        this.controlHost = controlHost;
        PlayerManager playerManager = PlayerManager.getInstance();
        // Deck index: 0 for the left panel, 1 for the right; it also keys the add-music shine
        // preference.
        int playerId = shown ? 0 : 1;
        player = playerManager.getTrack(playerId);
        equalizerState = player.effectManager;
        View middleTop = view.findViewById(R.id.activity_main_middle_layout_middle_top);

        filterBar = middleTop.findViewById(shown ? R.id.rotate_bar_filter_left : R.id.rotate_bar_filter_right);
        gainBar = middleTop.findViewById(shown ? R.id.rotate_bar_gain_left : R.id.rotate_bar_gain_right);
        filterBar.setOnRotateChangedListener(this);
        gainBar.setOnRotateChangedListener(this);

        View middle = view.findViewById(R.id.activity_main_middle_layout_middle);
        trebleBar = middle.findViewById(shown ? R.id.rotate_bar_treble_left : R.id.rotate_bar_treble_right);
        midBar = middle.findViewById(shown ? R.id.rotate_bar_mid_left : R.id.rotate_bar_mid_right);
        bassBar = middle.findViewById(shown ? R.id.rotate_bar_bass_left : R.id.rotate_bar_bass_right);
        trebleBar.setOnRotateChangedListener(this);
        midBar.setOnRotateChangedListener(this);
        bassBar.setOnRotateChangedListener(this);

        visualizer = middle.findViewById(shown ? R.id.sound_visualizer_left : R.id.sound_visualizer_right);
        soundSeekBar = middle.findViewById(shown ? R.id.seekbar_sound_left : R.id.seekbar_sound_right);
        addMusicButton = middle.findViewById(shown ? R.id.add_music_left : R.id.add_music_right);
        addMusicButton.setOnClickListener(this);

        // Stored values are fractions, scaled to each bar's max and truncated. For example, 0.5 on
        // a max of 100 gives progress 50, and 0.999 gives 99.
        float[] filterValue = equalizerState.getValues(2);
        filterBar.setProgress((int) (filterBar.getMax() * filterValue[0]));
        float[] gainValue = equalizerState.getValues(3);
        gainBar.setProgress((int) (gainBar.getMax() * gainValue[0]));
        // Effect 1 holds bass, mid and treble at indexes 0, 1 and 2, the same bands updateEffect
        // writes.
        float[] eqValue = equalizerState.getValues(1);
        bassBar.setProgress((int) (bassBar.getMax() * eqValue[0]));
        midBar.setProgress((int) (midBar.getMax() * eqValue[1]));
        trebleBar.setProgress((int) (trebleBar.getMax() * eqValue[2]));

        soundSeekBar.setOnSeekBarChangeListener(this);
        // The speed field holds the 0..1 volume scale that the sound seekbar edits.
        soundSeekBar.setProgress((int) (soundSeekBar.getMax() * player.speed));

        // The shine stays on by default until hideAddMusicShine stores false under this deck's
        // key.
        if (SettingsPreferences.getInstance().getBoolean("key_show_add_music_shine_" + playerId, true))
            addMusicButton.setShine(true);

        if (shown) {
            volumeBar = middle.findViewById(R.id.rotate_bar_volume);
            volumeBar.setOnRotateChangedListener(this);
            // Matching the bar's max to the stream's max volume makes each progress step one
            // volume index, which updateEffect passes to setStreamVolume unchanged.
            volumeBar.setMax(AudioFocusManager.getInstance().getMaxVolume());
            volumeBar.setProgress((int) (AudioFocusManager.getInstance().getVolumeRatio() * volumeBar.getMax()));
            AudioFocusManager focusManager = AudioFocusManager.getInstance();
            // The contains check keeps the panel from being registered twice; the observer is
            // refreshed only when the listener list actually changes.
            if (!focusManager.listeners.contains(this)) {
                focusManager.listeners.add(this);
                focusManager.updateVolumeObserver();
            }

            View middleBottom = view.findViewById(R.id.activity_main_middle_layout_button);
            middleBottom.findViewById(R.id.equalizer).setOnClickListener(this);
            middleBottom.findViewById(R.id.settings).setOnClickListener(this);

            View bottom = view.findViewById(R.id.activity_main_middle_layout_bottom);
            crossSeekBar = bottom.findViewById(R.id.seekbar_cross);
            crossSeekBar.setOnSeekBarChangeListener(this);
            // The crossfader starts at PlayerManager.volume, a fraction scaled by the bar's max.
            crossSeekBar.setProgress((int) (PlayerManager.getInstance().volume * crossSeekBar.getMax()));
        }
    }

    /**
     * This deck's effect settings, read to seed the knobs and written by updateEffect.
     */
    public EffectManager equalizerState;

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        // The 1.0f factor forces float division; for example, progress 30 of max 200 gives 0.15.
        float percent = 1.0f * progress / seekBar.getMax();
        if (seekBar == soundSeekBar) {
            if (fromUser) {
                // The unscaled 0..1 value is stored. The engine's volume is the deck volume times it.
                float speed = player.speed = Math.max(0.0F, Math.min(1.0F, percent));
                // For example, deck volume 0.8 and a 0.5 scale give an engine volume of 0.4.
                player.engine.setVolume(player.volume * speed);
                VibrationHelper.getInstance().vibrate();
                activity.setPopupText(seekBar, AppUtils.formatPercent(percent));
            }
        } else if (seekBar == crossSeekBar) {
            if (fromUser) {
                // The fromUser check keeps programmatic progress changes from touching
                // PlayerManager.
                PlayerManager.getInstance().setVolumeFraction(percent);
                VibrationHelper.getInstance().vibrate();
            }
        }
    }

    /**
     * Reads FFT entries 3, 10 and 20, so fft needs at least 21 values; each call restarts the
     * visualizer's decay animation from full level.
     */
    public void updateVisualizer(float[] fft) {
        VisualizerViewBase view = visualizer;
        // Weighted mix of three FFT bands drives the visualizer level
        float value = 0.5f * fft[3] + 0.3f * fft[20] + 0.2f * fft[10];
        // Cancelling first lets each new frame restart the 1-to-0 fraction animation instead of
        // overlapping a running one.
        if (view.animator.isRunning()) {
            view.animator.cancel();
        }
        view.fraction = 1.0F;
        view.level = value;
        view.animator.setFloatValues(1.0F, 0.0F);
        view.animator.start();
    }

    public void unregisterListener() {
        // Only the left panel registered itself in the constructor, so the right panel has nothing
        // to remove.
        if (!shown) return;
        AudioFocusManager focusManager = AudioFocusManager.getInstance();
        if (focusManager.listeners.contains(this)) {
            focusManager.listeners.remove(this);
            focusManager.updateVolumeObserver();
        }
    }

    /**
     * Nothing changes for an invalid item. Otherwise the stored false keeps the shine off for this
     * deck in later panels too.
     */
    public void hideAddMusicShine(AudioItem item) {
        if (AppUtils.isValidItem(item)) {
            int playerId = shown ? 0 : 1;
            SettingsPreferences.getInstance().putBoolean("key_show_add_music_shine_" + playerId, false);
            addMusicButton.setShine(false);
        }
    }


    /**
     * Sets the popup text for a knob from its 0..1 progress; filter and gain share one offset
     * format.
     */
    public final void updateBarText(RotateStepBar rotateStepBar, float progress) {
        if (rotateStepBar == filterBar) {
            activity.setPopupText(rotateStepBar, AppUtils.formatPercentOffset(progress, 100));
        } else if (rotateStepBar == gainBar) {
            activity.setPopupText(rotateStepBar, AppUtils.formatPercentOffset(progress, 100));
        } else if (rotateStepBar == trebleBar || rotateStepBar == midBar || rotateStepBar == bassBar) {
            // Maps band progress 0..1 to -10..+10 dB around the middle. For example, 0.75 gives
            // (1.5 - 1) * 10 = 5.0, shown as 5.0db with the default locale's decimal separator.
            float diff = (progress / 0.5f - 1.0f) * 10;
            activity.setPopupText(rotateStepBar, String.format("%.1f", diff) + "db");
        } else if (rotateStepBar == volumeBar) {
            activity.setPopupText(rotateStepBar, AppUtils.formatPercent(progress));
        }
    }

    /**
     * A knob turn sets its effect value: filter (effect 2), gain (3) and the treble, mid and bass
     * bands 2, 1 and 0 of effect 1; the volume knob sets the music stream's volume (stream 3).
     */
    public final void updateEffect(RotateStepBar rotateStepBar, float progress) {
        if (rotateStepBar == filterBar) {
            equalizerState.setBandValue(2, 0, progress);
        } else if (rotateStepBar == gainBar) {
            equalizerState.setBandValue(3, 0, progress);
        } else if (rotateStepBar == trebleBar) {
            equalizerState.setBandValue(1, 2, progress);
        } else if (rotateStepBar == midBar) {
            equalizerState.setBandValue(1, 1, progress);
        } else if (rotateStepBar == bassBar) {
            equalizerState.setBandValue(1, 0, progress);
        } else if (rotateStepBar == volumeBar) {
            // Uses the bar's integer progress rather than the float argument, since stream volume
            // is an index.
            AudioFocusManager.getInstance().focusHelper.audioManager.setStreamVolume(3, volumeBar.getProgress(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The add-music buttons open the audio library for deck 0 or 1 from the runnable passed to
        // the interstitial call. Add-music and settings are gated by isClickAllowed; the equalizer
        // button is not.
        switch (v.getId()) {
            case R.id.add_music_left:
                if (ViewUtils.isClickAllowed())
                    AppUtils.showInterstitialAd(activity, new Runnable() {

                        @Override
                        public void run() {
                            ActivityAudioLibrary.startForOutput(activity, 0);
                        }
                    });
                break;
            case R.id.add_music_right:
                if (ViewUtils.isClickAllowed())
                    AppUtils.showInterstitialAd(activity, new Runnable() {

                        @Override
                        public void run() {
                            ActivityAudioLibrary.startForOutput(activity, 1);
                        }
                    });
                break;
            case R.id.equalizer:
                controlHost.attachView(true, false);
                break;
            case R.id.settings:
                if (ViewUtils.isClickAllowed()) {
                    Intent intent = new Intent(activity, SettingActivity.class);
                    intent.putExtra("requestLandscape", true);
                    activity.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
        // Only the sound seekbar shows a popup; the crossfader has none.
        if (seekBar == soundSeekBar) activity.dismissPopupText(seekBar);
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {
        if (seekBar == soundSeekBar) {
            activity.showPopupText(seekBar);
            activity.setPopupText(seekBar, AppUtils.formatPercent(1.0f * seekBar.getProgress() / seekBar.getMax()));
        }
    }


    @Override
    public void onVolumeChanged() {
        // Skipped while the user holds the knob, so a system callback cannot move it mid-drag.
        // Only the left panel is registered, and there volumeBar is set.
        if (volumeBar.isPressed()) return;
        volumeBar.setProgress((int) (AudioFocusManager.getInstance().getVolumeRatio() * volumeBar.getMax()));
    }


    @Override
    public void onBarTouch(RotateStepBar itemView, boolean touch) {
        // On touch start the popup shows and the effect is applied at the knob's current progress.
        // On release the popup is dismissed and no effect is written.
        if (touch) {
            activity.showPopupText(itemView);
            updateBarText(itemView, itemView.getProgressF());
            updateEffect(itemView, itemView.getProgressF());
        } else {
            activity.dismissPopupText(itemView);
        }

    }
}
