package app.audio.dialog;

/**
 * Colours the cross-fade bar's thumb for its state once the dialog's views exist; the chosen interval
 * is kept.
 */
public class OverlapSeekBarRunnable implements Runnable {
    public final MergePlayModeDialog dialog;

    public OverlapSeekBarRunnable(MergePlayModeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        float interval = dialog.intervalTime;
        dialog.applyBarState(dialog.overlapSeekBar);
        dialog.intervalTime = interval;
    }
}
