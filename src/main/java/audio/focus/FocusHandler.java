/*
 * Subclass of the Android Handler that adds no members; VolumeChangeReceiver's constructor accepts
 * one.
 */
package audio.focus;

import android.os.Handler;

public class FocusHandler extends Handler {
}
