// Stand-in for the maker's BASSEncrypt (com.un4seen.bass.BASSEncrypt), which opens the app's sound files as
// BASS streams. The files here are plain WAV or MP3 files, opened as BASS streams from the start.
package com.un4seen.bass;

public class BASSEncrypt {
    public static int BASS_StreamCreateFile(String file, int flags) {
        return BASS.BASS_StreamCreateFile(file, 0, 0, flags);
    }
}
