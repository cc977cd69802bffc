package app.audio.dialog;

/**
 * Colours the gap bar's thumb for its state once the dialog's views exist; the chosen interval
 * is kept.
 */
public class MuteSeekBarRunnable implements Runnable {
    public final MergePlayModeDialog dialog;

    public MuteSeekBarRunnable(MergePlayModeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        float interval = dialog.intervalTime;
        dialog.applyBarState(dialog.muteSeekBar);
        dialog.intervalTime = interval;
    }
}
