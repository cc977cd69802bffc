package app.audio.dialog;

import android.widget.SeekBar;

/**
 * Colours the gap bar's thumb (or, through OverlapSeekBarRunnable, the cross-fade bar's) for its
 * state once the dialog's views exist; the chosen interval is kept.
 */
public class MuteSeekBarRunnable implements Runnable {
    public final MergePlayModeDialog dialog;
    public final SeekBar bar;

    public MuteSeekBarRunnable(MergePlayModeDialog dialog) {
        this(dialog, dialog.muteSeekBar);
    }

    MuteSeekBarRunnable(MergePlayModeDialog dialog, SeekBar bar) {
        this.dialog = dialog;
        this.bar = bar;
    }

    @Override
    public void run() {
        float interval = dialog.intervalTime;
        dialog.applyBarState(bar);
        dialog.intervalTime = interval;
    }
}
