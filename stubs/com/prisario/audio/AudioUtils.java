// Stand-in for the native helper com.prisario.audio.AudioUtils: a path through which the codec can write
// to an open file descriptor.
package com.prisario.audio;

import android.os.ParcelFileDescriptor;

public class AudioUtils {
    public static String getOptimizedPath(ParcelFileDescriptor descriptor) {
        return "/proc/self/fd/" + descriptor.getFd();
    }
}
