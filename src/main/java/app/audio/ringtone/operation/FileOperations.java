package app.audio.ringtone.operation;

import java.io.File;

/**
 * File helpers of the ringtone screens.
 */
public class FileOperations {
    /** The converter's output formats; formatType n is FORMAT_NAMES[n - 1]. */
    public static final String[] FORMAT_NAMES = {"wav", "mp3", "aac", "flac", "m4a"};

    public static boolean isSamePath(File file, File other) {
        return file != null && other != null && file.getAbsoluteFile().toURI().normalize().equals(other.getAbsoluteFile().toURI().normalize());
    }
}
