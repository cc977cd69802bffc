package app.audio.dialog;

import app.ringtone.dialog.ThemedDialogFragment;

/**
 * A dialog that works on an audio and stays open on a tap outside it (see BaseDialogFragment).
 */
public abstract class AudioDialog extends ThemedDialogFragment {
}
