// Stand-in for the maker's BASS helper com.un4seen.bass.helper.BassDecodeCore: opens a file as a BASS stream.
package com.un4seen.bass.helper;

import com.un4seen.bass.BASS;

public class BassDecodeCore {
    public static int createStreamFile(String path, long offset, long length, int flags) {
        return BASS.BASS_StreamCreateFile(path, offset, length, flags);
    }
}
