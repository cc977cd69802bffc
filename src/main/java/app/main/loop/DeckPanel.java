/*
 * Builds and updates one deck's main panel: the main waveform in the shared top strip, this side's
 * progress wave, title and time text, the loop-in, loop-out and re-loop buttons, sync and pitch
 * toggles, and the tempo slider. It also holds a DeckControls, or an FxPanel in its place, inside
 * the panel's container. When startVisible is true the constructor uses deck 0 and the left views;
 * otherwise it uses deck 1 and the right-side views and colors. The update methods copy deck state
 * (title, cues, loop, time, album art, waveform, effect flags) into the views. Clicks and slider
 * moves write back through the deck's effect manager and loop playback. Tempo lives in band 4:
 * value 0 is the slider ratio and value 1 is the pitch flag.
 */
package app.main.loop;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.base.activity.BActivity;
import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.view.CustomSeekBar;
import com.prisario.mix.view.RotateAlbumView;
import com.prisario.mix.view.SyncShineImageView;
import com.prisario.mix.view.WaveProgressView;
import com.prisario.mix.view.WaveView;

import app.audio.effects.TempoEffect;
import app.dj.engine.WaveformHolder;
import app.dj.model.CueItem;
import app.dj.model.LoopPlayback;
import app.dj.model.LoopState;
import app.image.AlbumTarget;
import app.image.CircleCrop;
import app.model.TitledItem;
import app.platform.FileUtils;
import app.platform.StatusBarUtils;
import app.platform.TimeFormatter;
import app.platform.ToastUtils;
import app.platform.prefs.PreferenceStore;
import app.player.EffectManager;
import app.player.MusicPlayer;
import app.player.PlayerManager;
import app.util.AppUtils;
import app.util2.MediaUtils;
import app.util2.PulseAnimator;
import app.util2.SettingsPreferences;
import app.util2.VibrationHelper;
import privacy.ViewUtils;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Objects;

import mix.music.djing.remix.song.R;

public class DeckPanel extends ActivityHolder<MainActivity> implements View.OnClickListener, WaveView.PositionChangedListener, WaveProgressView.PositionChangedListener, CustomSeekBar.OnSeekBarChangeListener {
    /**
     * Created on the first FX button press and reused after that; it takes turns with controlPanel
     * in container.
     */
    public FxPanel fxPanel;
    public final ViewGroup container;
    public final LoopPlayback loopManager;
    public MusicPlayer deck;
    public WaveView waveView;
    public TextView titleText;
    public TextView timeText;
    public WaveProgressView waveProgress;
    public EffectManager params;
    public DeckControls controlPanel;
    public final TextView pitchText;
    public final SyncShineImageView loopInButton;
    public final SyncShineImageView loopOutButton;
    public final ImageView reLoopButton;
    public TextView resetButton;
    public TextView fxButton;
    public final CustomSeekBar pitchSeekBar;

    public DeckPanel(MainActivity activity, ViewGroup parent, boolean startVisible) {
        super(activity, startVisible);

        deck = PlayerManager.getInstance().getTrack(startVisible ? 0 : 1);
        params = deck.effectManager;
        loopManager = deck.loopPlayback;

        View layout = parent.findViewById(startVisible ? R.id.activity_main_layout_left : R.id.activity_main_layout_right);
        container = layout.findViewById(com.prisario.audio.R.id.container);

        // Both decks' main waveforms sit in the shared top layout, so this one is looked up from
        // parent rather than from this side's layout.
        waveView = parent.findViewById(R.id.activity_main_top_layout).findViewById(startVisible ? R.id.waveView_left : R.id.waveView_right);
        waveView.setPositionChangedListener(this);

        View waveLayout = layout.findViewById(R.id.wave_progress_layout);
        titleText = waveLayout.findViewById(R.id.music_title);
        timeText = waveLayout.findViewById(R.id.music_time);
        waveProgress = waveLayout.findViewById(R.id.music_wave_progress);
        waveProgress.setPositionChangedListener(this);
        // Gives the progress wave the main wave's time per sample so both map milliseconds to the
        // same positions.
        waveProgress.setDurationPerSample(waveView.getDurationPerSample());

        if (!startVisible) {
            int color = activity.getResources().getColor(R.color.theme_color_right);
            titleText.setTextColor(color);
            timeText.setTextColor(color);
            waveProgress.setWaveLineColor(color);
        }

        View topLayout = layout.findViewById(R.id.layout_top);
        loopInButton = topLayout.findViewById(R.id.loop_in);
        loopOutButton = topLayout.findViewById(R.id.loop_out);
        reLoopButton = topLayout.findViewById(R.id.reLoop);
        loopInButton.setOnClickListener(this);
        loopOutButton.setOnClickListener(this);
        reLoopButton.setOnClickListener(this);
        loopInButton.setShineHelper(PulseAnimator.INSTANCE);
        loopOutButton.setShineHelper(PulseAnimator.INSTANCE);

        TextView autoText = topLayout.findViewById(R.id.sync);
        pitchText = topLayout.findViewById(R.id.pitch);
        autoText.setOnClickListener(this);
        pitchText.setOnClickListener(this);

        View tempoLayout = layout.findViewById(R.id.activity_main_include_tempo);
        resetButton = tempoLayout.findViewById(R.id.btn_reset);
        fxButton = tempoLayout.findViewById(R.id.btn_fx);
        resetButton.setOnClickListener(this);
        fxButton.setOnClickListener(this);

        pitchSeekBar = tempoLayout.findViewById(R.id.seekbar_pitch);
        // Tags the slider with its side-specific id under the seekbar_pitch key, so anything
        // reading that tag can tell the left slider from the right.
        pitchSeekBar.setTag(R.id.seekbar_pitch, startVisible ? R.id.seekbar_pitch_left : R.id.seekbar_pitch_right);
        pitchSeekBar.setOnSeekBarChangeListener(this);

        if (!startVisible) {
            pitchText.setTextColor(activity.getResources().getColorStateList(R.color.pitch_text_color_selector_right));
            resetButton.setTextColor(activity.getResources().getColorStateList(R.color.reset_btn_text_color_selector_right));
            fxButton.setBackgroundResource(R.drawable.btn_fx_selector_right);
            int color = activity.getResources().getColor(R.color.theme_color_right);
            pitchSeekBar.setProgressColorRightTop(color);
            pitchSeekBar.setProgressColorLeftBottom(color);
            pitchSeekBar.setThumbDrawable(ContextCompat.getDrawable(activity, R.drawable.seekbar_thumb_sound_selector_right));
        }

        // Must be built before refreshTempo, which writes the disc's BPM ratio through
        // controlPanel.
        controlPanel = new DeckControls(activity, container, startVisible);
        refreshTempo();
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        // Only moves flagged as coming from the user are turned into tempo changes.
        if (fromUser) {
            // The slider is inverted: progress 0 gives ratio 1 and full progress gives ratio 0.
            // With a max of 100 and progress 70 the ratio is 0.3, which refreshTempo turns back
            // into progress 70.
            float ratio = 1f - (float) progress / seekBar.getMax();
            float speed = TempoEffect.tempoRatio(ratio);
            controlPanel.rotateAlbum.setBpmRatio(speed);
            waveView.setTempo(speed);
            // Stores the raw ratio, not the derived speed, as band 4 value 0; refreshTempo and
            // sync read it back from there.
            params.setBandValue(4, 0, ratio);
            VibrationHelper.getInstance().vibrate();
            // Shows the speed change as a whole percent, so a speed of 1.08 reads 8% and 0.95
            // reads -5%.
            activity.setPopupText(seekBar, Math.round((speed - 1f) * 100) + "%");
        }
    }

    public void updateTitle(Object data) {
        // Only TitledItem data is handled, and only when it refers to the item now loaded;
        // anything else is ignored.
        if (data instanceof TitledItem) {
            TitledItem titled = (TitledItem) data;
            AudioItem item = titled.item;
            String newTitle = FileUtils.getDisplayName(titled.title);
            AudioItem current = deck.getCurrentItem();
            if (item.equals(current)) {
                // The current item keeps the full value as its path and a display name derived
                // from it as its title.
                current.title = newTitle;
                current.path = titled.title;
                titleText.setText(newTitle);
            }
        }
    }

    public void setCuePoints(List cues, CueItem position) {
        WaveView wave = waveView;
        // The cue marks are rebuilt on each call, leaving out cues with a negative position; the
        // current marker's position and index are copied field by field into the view's existing
        // mainWave object.
        wave.extraWaves.clear();
        for (CueItem cue : (List<CueItem>) cues) {
            if (cue.position >= 0) {
                wave.extraWaves.add(cue);
            }
        }
        CueItem waveCurrent = wave.mainWave;
        waveCurrent.position = position.position;
        waveCurrent.index = position.index;
        wave.invalidate();

        // The progress view gets the same filtered cue list and the same marker values.
        WaveProgressView progressView = waveProgress;
        progressView.extraWaves.clear();
        for (CueItem cue : (List<CueItem>) cues) {
            if (cue.position >= 0) {
                progressView.extraWaves.add(cue);
            }
        }
        CueItem progressCurrent = progressView.mainWave;
        progressCurrent.position = position.position;
        progressCurrent.index = position.index;
        progressView.invalidate();
    }

    public void release() {
        controlPanel.release();
        if (fxPanel != null) {
            Objects.requireNonNull(fxPanel);
        }
    }

    public void updateLoopState(LoopState state) {
        WaveView wave = waveView;
        // The selection starts at the loop start time, and the width field receives the loop end
        // time.
        wave.showSelection = state.looping;
        wave.selectionStart = state.startTime;
        wave.selectionWidth = state.endTime;
        wave.invalidate();
        // Loop-in is cleared on every state update; loop-out and re-loop show as selected while a
        // loop runs, and both in and out shine then.
        loopInButton.setSelected(false);
        loopOutButton.setSelected(state.looping);
        loopInButton.setShine(state.looping);
        loopOutButton.setShine(state.looping);
        reLoopButton.setSelected(state.looping);
    }

    public void updateTime(MusicPlayer deck, int duration, int ms) {
        waveView.setCurrentPosition(ms);

        String timeDisplay;
        // The display mode is read from preferences once and cached in MediaUtils.invalidIndex,
        // where -1 means not loaded yet; if there are no preferences, mode 0 is used.
        if (MediaUtils.invalidIndex == -1) {
            SharedPreferences prefs = SettingsPreferences.getInstance().getPreferences();
            MediaUtils.invalidIndex = prefs != null ? prefs.getInt("time_mode", 0) : 0;
        }
        int mode = MediaUtils.invalidIndex;
        // Mode 0 shows elapsed time, mode 1 shows elapsed and remaining, and any other mode shows
        // elapsed over total.
        if (mode == 0) {
            timeDisplay = TimeFormatter.format(ms);
        } else if (mode == 1) {
            // Elapsed time is floored to whole seconds, but 2 to 999 ms shows as one second. For
            // ms 65,400 and duration 180,000, progress is 65,000 and remaining is 115,000; ms 500
            // gives progress 1,000.
            int progress = ms > 1 && ms < 1_000 ? 1_000 : ms / 1_000 * 1_000;
            int remaining = duration - progress;
            // Less than a second left is shown as -00:00 rather than a fraction.
            if (remaining < 1_000) {
                timeDisplay = TimeFormatter.format(progress) + "/-00:00";
            } else {
                timeDisplay = TimeFormatter.format(progress) + "/-" + TimeFormatter.format(remaining);
            }
        } else {
            timeDisplay = TimeFormatter.format(ms) + "/" + TimeFormatter.format(duration);
        }

        timeText.setText(timeDisplay);
        waveProgress.setPosition(ms);

        RotateAlbumView albumView = controlPanel.rotateAlbum;
        // When rotateEnable is false, the disc angle follows the position at one full turn per
        // 2,500 ms, so ms 1,250 gives 180 degrees and ms 5,000 gives 720.
        if (!albumView.rotateEnable) {
            Objects.requireNonNull(albumView.rotateDegreesBinder);
            albumView.rotateDegrees = ms * 360.0F / 2500;
            albumView.postInvalidate();
        }
    }

    public void updateAlbum(AudioItem item) {
        waveProgress.setPressed(false);
        // An invalid item clears both waveforms and falls back to the default music title.
        if (AppUtils.isValidItem(item)) {
            titleText.setText(item.title);
        } else {
            waveView.setSamples(null);
            titleText.setText(R.string.music);
            waveProgress.setSamples(null);
        }
        // The tempo controls are resynced each time the item changes.
        refreshTempo();
        DeckControls controls = controlPanel;
        // The disc can be dragged whenever any item is loaded, even one that fails isValidItem.
        controls.rotateAlbum.setDragEnable(item != null);
        RotateAlbumView albumView = controls.rotateAlbum;
        Context context = albumView.getContext();
        // Glide refuses loads tied to a destroyed activity, so art loading is skipped then; a
        // context that is not a BActivity always loads.
        if (!(context instanceof BActivity) || !((BActivity) context).isDestroyed()) {
            // album size rounded down to an even number of pixels
            int size = (int) (StatusBarUtils.getScreenWidth(context) * 0.78F) / 2 * 2;
            // On a 1080 px wide screen the size is 1080 × 0.78 = 842.4, truncated to 842, which is
            // already even, so the art is requested at 842 by 842.
            com.bumptech.glide.RequestManager loader = com.bumptech.glide.Glide.with(context);
            String uri = item != null ? "content://media/external/audio/albumart/" + item.albumId : "";
            // Every load is circle-cropped, forced to the square size and given the same fixed
            // signature key.
            com.bumptech.glide.RequestBuilder<Drawable> request = loader.asDrawable().load(uri)
                    .transform(new CircleCrop()).override(size, size).signature(new com.bumptech.glide.signature.ObjectKey("loadRotateAlbum"));
            request.into(new AlbumTarget(albumView));
        }
    }

    public void updateWaveform(WaveformHolder holder) {
        // With samples, both views take them. Without samples, the main view is cleared through
        // setSamples(null), while the progress view is reset field by field, which also drops its
        // position, marker and cue marks.
        if (holder.samples != null) {
            waveView.setSamples(holder.samples);
            waveProgress.setSamples(holder.samples);
        } else {
            waveView.setSamples(null);
            WaveProgressView progressView = waveProgress;
            progressView.samples = null;
            progressView.position = 0;
            progressView.mainWave.position = 0;
            progressView.extraWaves.clear();
            progressView.invalidate();
        }
        // The BPM reaches the disc in both branches.
        controlPanel.rotateAlbum.setBpm(holder.bpm);
    }

    public void refreshTempo() {
        // Index 0 of band 4 is the slider ratio, and index 1 is the pitch flag written by the
        // pitch button; any nonzero flag shows pitch as selected.
        float[] v = params.getValues(4);
        pitchText.setSelected(!ViewUtils.floatEquals(v[1], 0f));
        pitchSeekBar.setProgress((int) ((1f - v[0]) * pitchSeekBar.getMax()));
        float speed = TempoEffect.tempoRatio(v[0]);
        controlPanel.rotateAlbum.setBpmRatio(speed);
        waveView.setTempo(speed);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pitch) {
            pitchText.setSelected(!pitchText.isSelected());
            // The toggle's new state is stored as 1 or 0 in band 4 index 1, where refreshTempo
            // reads it back to restore the button.
            params.setBandValue(4, 1, pitchText.isSelected() ? 1f : 0f);
        } else if (id == R.id.sync) {
            EffectManager mgr = deck.effectManager;
            // The partner deck is (id + 1) % 2, which pairs 0 with 1 and 1 with 0.
            int otherId = (mgr.id + 1) % 2;
            MusicPlayer self = PlayerManager.getInstance().getTrack(mgr.id);
            MusicPlayer other = PlayerManager.getInstance().getTrack(otherId);
            self.getCurrentItem();
            float myBpm = self.getCurrentItem().bpm;
            other.getCurrentItem();
            float otherBpm = other.getCurrentItem().bpm;

            // Sync needs a known BPM on both decks; a zero or negative BPM on either leaves the
            // slider as it is.
            if (myBpm <= 0 || otherBpm <= 0) {
                return;
            }

            // map the other deck's effective tempo onto this deck's tempo slider
            float otherSpeed = TempoEffect.tempoRatio(other.effectManager.getValues(4)[0]);
            // ratio is the speed this deck must play at to match the other deck's effective BPM.
            // With the other deck at 128 BPM and speed 1 against this deck at 120, it is about
            // 1.067.
            float ratio = otherSpeed * otherBpm / myBpm;
            float value = 1f;
            // Ratios below 0.5 pin the slider at 0, and ratios of 2 or more keep the initial 1. In
            // between, the inverseLerp result is halved, and for [1, 2) it is also shifted up by
            // 0.5.
            if (ratio < 0.5f) {
                value = 0f;
            } else if (ratio < 1f) {
                value = ToastUtils.inverseLerp(0.5f, 1f, ratio) / 2f;
            } else if (ratio < 2f) {
                value = ToastUtils.inverseLerp(1f, 2f, ratio) / 2f + 0.5f;
            }

            // Writes to this deck's own manager; refreshTempo then moves the slider, disc and wave
            // to the new value.
            mgr.setBandValue(4, 0, value);
            refreshTempo();
        } else if (id == R.id.reLoop) {
            // When no loop is running, a loop starts at the index that loop-out last saved for
            // this side, or 3 if none was saved; during a loop the button hands off to updateLoop.
            if (!reLoopButton.isSelected()) {
                LoopPlayback loopMgr = loopManager;
                PreferenceStore prefs = SettingsPreferences.getInstance();
                // shown gives side 1 and the key suffix (side + 1) % 2, so the shown deck uses
                // key_loop_index_0 and the other deck key_loop_index_1; loop-out writes the same
                // keys.
                int side = shown ? 1 : 0;
                loopMgr.startLoopAt(prefs.getInt("key_loop_index_" + ((side + 1) % 2), 3));
            } else {
                loopManager.updateLoop();
            }
        } else if (id == R.id.loop_in) {
            LoopPlayback looper = loopManager;
            // Loop-in does anything only when the controller allows looping.
            if (looper.controller.isLoopAllowed()) {
                if (looper.loopState.looping) {
                    // During a loop, loop-in moves the start to the current rounded time plus 500
                    // ms and looks up an index for the shorter length. End 8,000 and current 4,000
                    // give a start of 4,500 and a lookup for 3,500; if no index matches, the loop
                    // stops.
                    int nextStart = looper.currentRoundedTime() + 500;
                    int nextIdx = looper.findLoopIndex(looper.loopState.endTime - nextStart);
                    if (nextIdx == -1) {
                        looper.stopLoop();
                    } else {
                        looper.loopState.loopIndex = nextIdx;
                        looper.loopState.startTime = nextStart;
                        looper.notifyStateChanged();
                    }
                } else {
                    // Outside a loop, an end of -1 marks an open loop that starts now and waits
                    // for loop-out.
                    looper.loopState.endTime = -1;
                    looper.loopState.startTime = looper.currentRoundedTime();
                    looper.notifyStateChanged();
                }
            }
            LoopState state = loopManager.loopState;
            // Only an open loop (start set, end -1) lights the loop-in button, which stays lit
            // until updateLoopState clears it.
            if (state.startTime != -1 && state.endTime == -1) {
                v.setSelected(true);
                loopInButton.setShine(true);
            }
        } else if (id == R.id.loop_out) {
            loopInButton.setSelected(false);
            // Clears the pending loop-in highlight, lets updateLoop settle the loop, then saves
            // the resulting loop index under this side's key for re-loop.
            loopManager.updateLoop();
            PreferenceStore prefs = SettingsPreferences.getInstance();
            int side = shown ? 1 : 0;
            prefs.putInt("key_loop_index_" + ((side + 1) % 2), loopManager.loopState.loopIndex);
        } else if (id == R.id.btn_reset) {
            // The effect manager call runs first so that refreshTempo reads the values it leaves
            // behind.
            deck.effectManager.saveBassIfChanged();
            refreshTempo();
        } else if (id == R.id.btn_fx) {
            AttachedViewHolder panel;
            // The FX button swaps between the FX panel and controlPanel in the shared container;
            // when it switches to FX, controlPanel is detached first and the FX panel is built on
            // first use.
            if (v.isSelected()) {
                v.setSelected(false);
                panel = controlPanel;
            } else {
                fxButton.setSelected(true);
                controlPanel.attachView(false, true);
                if (fxPanel == null) {
                    fxPanel = new FxPanel(activity, container, shown);
                }
                panel = fxPanel;
            }
            panel.attachView(true, true);
        }
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
        activity.dismissPopupText(seekBar);
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {
        activity.showPopupText(seekBar);
        // Sets the popup text at touch start with the same percent formula as onProgressChanged,
        // so it shows the current value before any move.
        activity.setPopupText(seekBar, Math.round((TempoEffect.tempoRatio(1f - (float) seekBar.getProgress() / seekBar.getMax()) - 1f) * 100) + "%");
    }

    public void updateFxState(int stateFlags) {
        // The active color follows the side: the left theme when shown is true, the right theme
        // otherwise.
        int activeColor = StatusBarUtils.getColorCompat(activity, shown ? R.color.theme_color_left : R.color.theme_color_right);
        int inactiveColor = StatusBarUtils.getColorCompat(activity, R.color.primary_color);

        // Flag 1 colors the FX label and flag 2 selects the reset button; each is checked on its
        // own.
        if (ViewUtils.hasFlag(stateFlags, 1)) {
            fxButton.setTextColor(activeColor);
        } else {
            fxButton.setTextColor(inactiveColor);
        }

        resetButton.setSelected(ViewUtils.hasFlag(stateFlags, 2));
    }
}
