package app.util2;

import app.platform.FileUtils;

public class MediaUtils {

    public static int invalidIndex = -1;


    public static String getAudioMimeType(String filePath) {
        String extension = FileUtils.getExtension(filePath, true);
        if (extension.equalsIgnoreCase(".wav")) {
            return "audio/wav";
        } else if (extension.equalsIgnoreCase(".aac")) {
            return "audio/aac";
        } else if (extension.equalsIgnoreCase(".mp3")) {
            return "audio/mpeg";
        } else if (extension.equalsIgnoreCase(".flac")) {
            return "audio/flac";
        }
        return "audio/*";
    }
}
