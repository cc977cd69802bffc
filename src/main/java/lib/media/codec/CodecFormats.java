package lib.media.codec;

/**
 * File extensions of the encoder's output codecs: 1 WAV, 2 MP3.
 */
public final class CodecFormats {

    private CodecFormats() {
    }

    public static String getExtension(int codecType) {
        return codecType == 2 ? "mp3" : "wav";
    }
}
