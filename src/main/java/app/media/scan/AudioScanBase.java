/*
 * Holds the callback through which a scanner subclass delivers its list of scanned audio items.
 */
package app.media.scan;

import com.prisario.mix.data.AudioItem;

import app.platform.Callback;

import java.util.List;

public abstract class AudioScanBase {
    public final Callback<List<AudioItem>> callback;

    public AudioScanBase(Callback<List<AudioItem>> callback) {
        this.callback = callback;
    }
}
