// Stand-in for the maker's BASS helper com.un4seen.bass.helper.BassError: handle checks and error logging.
package com.un4seen.bass.helper;

import android.util.Log;

import com.un4seen.bass.BASS;

public class BassError {
    public static boolean isHandleValid(int handle) {
        return handle != 0;
    }

    public static void checkNoError(String tag) {
        int code = BASS.BASS_ErrorGetCode();
        if (code != BASS.BASS_OK) {
            Log.w("BassError", tag + " error: " + code);
        }
    }
}
