package app.audio.dialog;

/**
 * Colours the cross-fade bar's thumb for its state once the dialog's views exist; the chosen interval
 * is kept.
 */
public class OverlapSeekBarRunnable extends MuteSeekBarRunnable {
    public OverlapSeekBarRunnable(MergePlayModeDialog dialog) {
        super(dialog, dialog.overlapSeekBar);
    }
}
