/*
 * Lets the user choose how merged clips are joined: mode 0 with no switch on, mode 1 tied to the
 * mute switch, or mode 2 tied to the overlap switch. Each mode has an interval in tenths of a
 * second, set from that switch's seek bar. onCreateView restores the mode and interval from the
 * arguments. Switch clicks keep the two switches exclusive and use applyBarState to zero and grey
 * the bar that gets disabled, and onProgressChanged copies a dragged bar into intervalTime. On
 * confirm, the mode and interval are pushed into the AudioMergeActivity's playback controller and
 * merge seek bar.
 */
package app.audio.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.ringtone.activity.AudioMergeActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.MergeSeekBar;

import app.audio.clip.MergePlaybackController;
import app.audio.clip.PlaylistManager;
import app.platform.ToastUtils;
import app.ringtone.dialog.BottomSheetDialog;
import ui.skin.SkinApplier;
import ui.skin.SkinStyle;

import java.util.List;

import mix.music.djing.remix.song.R;

public class MergePlayModeDialog extends BottomSheetDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static final int DEFAULT_MODE = 0;
    public SeekBar muteSeekBar, overlapSeekBar;
    public TextView overlapText, muteText;
    public ImageView muteSwitch, overlapSwitch;
    /**
     * Current mode, shared by the click handler, confirm and onCreateView: 0 when neither switch
     * is on, 1 with the mute switch, 2 with the overlap switch.
     */
    public int playMode;
    /**
     * Interval in seconds with one decimal, kept equal to the enabled bar's progress divided by
     * 10; applyBarState resets it to 0 whenever it disables a bar.
     */
    public float intervalTime;

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.enter_tv)
        {
            if (activity instanceof AudioMergeActivity)
            {
                // A zero interval falls back to mode 0, so turning a switch on and confirming
                // without dragging its bar gives no mode, since each toggle zeroes the interval.
                if (intervalTime == 0)
                    playMode = DEFAULT_MODE;
                if (playMode == 2)
                {
                    List<Audio> list = PlaylistManager.getInstance().playlist;
                    // Overlap is rejected if twice the interval in thousandths exceeds any
                    // playlist entry's duration: 1.5 s gives 3000, so an entry with duration 2500
                    // shows the tip and the dialog stays open.
                    int testDuration = (int) (intervalTime * 1000) * 2;
                    for (Audio audio : list)
                    {
                        if (testDuration > audio.duration) {
                            ToastUtils.showToast(activity, R.string.overlap_error_tip);
                            return;
                        }
                    }
                }
                dismiss();
                AudioMergeActivity activity = (AudioMergeActivity) this.activity;
                int mode = playMode;
                float interval = intervalTime;
                MergePlaybackController controller = activity.playbackController;
                // Mode 0 hands the controller a zero interval whatever intervalTime holds.
                if (mode == 0) {
                    controller.setMode(mode, 0);
                } else {
                    controller.setMode(mode, interval);
                }
                MergeSeekBar seekBar = activity.mergeSeekBar;
                seekBar.playMode = mode;
                // The merge seek bar takes the interval in thousandths, e.g. 1.5 s becomes 1500;
                // postInvalidate schedules a redraw with the new values.
                seekBar.interval = (int) (interval * 1000);
                seekBar.postInvalidate();
            }
        }
        else if (v.getId() == R.id.switch_mute)
        {
            // Turning mute on forces the overlap switch off and disables and zeroes its bar, so
            // only one bar is ever live.
            muteSwitch.setSelected(!muteSwitch.isSelected());
            if (muteSwitch.isSelected())
            {
                playMode = 1;
                muteSeekBar.setEnabled(true);
                overlapSeekBar.setEnabled(false);
                overlapSwitch.setSelected(false);
                applyBarState(overlapSeekBar);
                muteText.setVisibility(View.VISIBLE);
            }
            else
            {
                // Turning mute off falls back to mode 2 if overlap is still selected, otherwise to
                // mode 0.
                if (overlapSwitch.isSelected())
                    playMode = 2;
                else
                    playMode = DEFAULT_MODE;
                muteSeekBar.setEnabled(false);
                muteText.setVisibility(View.INVISIBLE);
            }
            overlapText.setVisibility(View.INVISIBLE);
            // Runs in both branches: it greys and zeroes the mute bar if it was just disabled, or
            // gives it the highlight tint if enabled.
            applyBarState(muteSeekBar);
        }
        else if (v.getId() == R.id.switch_overlap)
        {
            // Mirror of the mute branch: turning overlap on switches mute off and zeroes the mute
            // bar.
            overlapSwitch.setSelected(!overlapSwitch.isSelected());
            if (overlapSwitch.isSelected())
            {
                playMode = 2;
                overlapSeekBar.setEnabled(true);
                muteSeekBar.setEnabled(false);
                muteSwitch.setSelected(false);
                applyBarState(muteSeekBar);
                muteText.setVisibility(View.INVISIBLE);
                overlapText.setVisibility(View.VISIBLE);
            }
            else
            {
                if (muteSwitch.isSelected())
                    playMode = 1;
                else
                    playMode = DEFAULT_MODE;
                overlapSeekBar.setEnabled(false);
                muteText.setVisibility(View.INVISIBLE);
                overlapText.setVisibility(View.INVISIBLE);
            }
            // Either greys and zeroes the overlap bar or gives it the highlight tint, depending on
            // the state just set.
            applyBarState(overlapSeekBar);
        }
        else
        {
            // Any other clicked view, the cancel button included, only closes the dialog.
            dismiss();
        }
        // Reached after every branch, so both labels read 0.0s; after a toggle this matches the
        // interval that applyBarState has just zeroed.
        muteText.setText("0.0s");
        overlapText.setText("0.0s");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments restore the previous mode and interval; without them both keep their
            // default of 0.
            playMode = bundle.getInt("playMode");
            intervalTime = bundle.getFloat("intervalTime");
        }
        View view = inflater.inflate(R.layout.dialog_merge_play_mode, container, false);
        ImageView cancelTv = view.findViewById(R.id.cancel_tv);
        ImageView enterTv = view.findViewById(R.id.enter_tv);
        cancelTv.setOnClickListener(this);
        enterTv.setOnClickListener(this);

        muteSwitch = view.findViewById(R.id.switch_mute);
        muteSwitch.setOnClickListener(this);
        overlapSwitch = view.findViewById(R.id.switch_overlap);
        overlapSwitch.setOnClickListener(this);

        muteSeekBar = view.findViewById(R.id.mute_seekBar);
        overlapSeekBar = view.findViewById(R.id.overlap_seekBar);
        muteSeekBar.setOnSeekBarChangeListener(this);
        overlapSeekBar.setOnSeekBarChangeListener(this);
        overlapText = view.findViewById(R.id.overlap_tv);
        muteText = view.findViewById(R.id.mute_tv);
        float time = intervalTime;
        if (playMode == 1)
        {
            muteSwitch.setSelected(true);
            overlapSwitch.setSelected(false);
            intervalTime = time;
            // Progress is the interval in tenths: 1.5 s becomes 15, the inverse of the divide by
            // 10 in onProgressChanged.
            muteSeekBar.setProgress((int) (intervalTime * 10));
            muteText.setVisibility(View.VISIBLE);
            muteText.setText(intervalTime + "s");
            overlapSeekBar.setEnabled(false);
        }
        else if (playMode == 2)
        {
            overlapSwitch.setSelected(true);
            muteSwitch.setSelected(false);
            intervalTime = time;
            overlapSeekBar.setProgress((int) (intervalTime * 10));
            overlapText.setVisibility(View.VISIBLE);
            overlapText.setText(intervalTime + "s");
            muteSeekBar.setEnabled(false);
        }
        else
        {
            // Mode 0, or any other value, leaves both switches off, both bars disabled and both
            // labels hidden.
            muteSwitch.setSelected(false);
            overlapSwitch.setSelected(false);
            muteSeekBar.setEnabled(false);
            overlapSeekBar.setEnabled(false);
            overlapText.setVisibility(View.INVISIBLE);
            muteText.setVisibility(View.INVISIBLE);
        }
        // Each runnable receives this dialog and runs 100 ms after being posted to its bar.
        muteSeekBar.postDelayed(new MuteSeekBarRunnable(this), 100);
        overlapSeekBar.postDelayed(new OverlapSeekBarRunnable(this), 100);
        return view;
    }

    /**
     * Disabling a bar also clears its progress and the shared intervalTime, since only the enabled
     * bar may define the interval; the thumb tint then follows the enabled state.
     */
    public final void applyBarState(SeekBar bar)
    {
        SkinStyle style = SkinApplier.getInstance().getStyle();
        boolean enabled = bar.isEnabled();
        if (!enabled) {
            bar.setProgress(0);
            intervalTime = 0.0f;
        }
        // translucent grey thumb while disabled
        bar.setThumbTintList(ColorStateList.valueOf(enabled ? style.getHighlightColor() : -2132417051));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes from setProgress in onCreateView or applyBarState are ignored, so
        // only drags change intervalTime; e.g. progress 7 gives 0.7 s.
        if (!fromUser) return;
        intervalTime = seekBar.getProgress() / 10.0f;
        if (seekBar == muteSeekBar)
        {
            muteText.setText(intervalTime + "s");
        }
        else
        {
            overlapText.setText(intervalTime + "s");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
