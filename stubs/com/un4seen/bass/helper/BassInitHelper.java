// Stand-in for the maker's BASS helper com.un4seen.bass.helper.BassInitHelper: starts BASS once and
// gives a channel's length and position in milliseconds.
package com.un4seen.bass.helper;

import com.un4seen.bass.BASS;

public class BassInitHelper {
    public static boolean init() {
        return BASS.BASS_Init(-1, 44100, 0) || BASS.BASS_ErrorGetCode() == BASS.BASS_ERROR_ALREADY;
    }

    public static int getDuration(int handle) {
        return toMillis(handle, BASS.BASS_ChannelGetLength(handle, BASS.BASS_POS_BYTE));
    }

    public static int getPosition(int handle) {
        return toMillis(handle, BASS.BASS_ChannelGetPosition(handle, BASS.BASS_POS_BYTE));
    }

    public static boolean seekTo(int handle, int millis) {
        return BASS.BASS_ChannelSetPosition(handle, BASS.BASS_ChannelSeconds2Bytes(handle, millis / 1000.0), BASS.BASS_POS_BYTE);
    }

    static int toMillis(int handle, long bytes) {
        return bytes < 0 ? 0 : (int) Math.round(BASS.BASS_ChannelBytes2Seconds(handle, bytes) * 1000);
    }
}
