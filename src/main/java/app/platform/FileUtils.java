package app.platform;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Path and file helpers. Titles are file names without their extension.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isValid(String path) {
        return exists(path) && new File(path).isFile();
    }

    /**
     * Creates the file and its parent folders; with overwrite an existing file is replaced.
     */
    public static boolean createFile(String path, boolean overwrite) {
        File file = new File(path);
        if (file.exists()) {
            if (!overwrite) {
                return true;
            }
            delete(file);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            Logger.error("FileUtils", e);
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static String getFileName(String path) {
        return getTitle(path);
    }

    public static String getFileTitle(String path) {
        return getTitle(path);
    }

    public static String getDisplayName(String path) {
        return getTitle(path);
    }

    /**
     * "/music/song.mp3" gives "song".
     */
    public static String getTitle(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * "/music/song.mp3" gives ".mp3" with the dot and "mp3" without; "" when there is none.
     */
    public static String getExtension(String path, boolean withDot) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(withDot ? dot : dot + 1);
    }

    public static String getFileExtension(String path, boolean withDot) {
        return getExtension(path, withDot);
    }

    /**
     * "/music/song.mp3" gives "/music".
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash > 0 ? path.substring(0, slash) : "/";
    }

    public static String getFolderPath(String path) {
        return getParentPath(path);
    }

    /**
     * The folder of a path under primary storage relative to it, as MediaStore expects it:
     * ".../Documents/app/error/a.txt" gives "Documents/app/error/". Other paths come back
     * unchanged.
     */
    public static String getRelativePath(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        if (path == null || !path.startsWith(root)) {
            return path;
        }
        String relative = path.substring(root.length());
        return relative.substring(0, relative.lastIndexOf('/') + 1);
    }

    /**
     * The app's private files folder, without a trailing separator.
     */
    public static String getBaseDirectory() {
        return ActivityTracker.getInstance().application.getFilesDir().getAbsolutePath();
    }

    /**
     * The app's own folder on external storage (its private files folder when there is none),
     * ending with a separator.
     */
    public static String getRootPath() {
        File dir = ActivityTracker.getInstance().application.getExternalFilesDir(null);
        return (dir != null ? dir.getAbsolutePath() : getBaseDirectory()) + "/";
    }

    /**
     * Root folders of the mounted storage volumes, primary first.
     */
    public static List<String> getStorageVolumes(Context context) {
        List<String> volumes = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null) {
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                volumes.add(index > 0 ? path.substring(0, index) : path);
            }
        }
        return volumes;
    }
}
