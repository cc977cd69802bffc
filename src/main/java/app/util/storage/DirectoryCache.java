package app.util.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the entries of a folder by path.
 */
public class DirectoryCache {
    public static volatile DirectoryCache instance;

    public static DirectoryCache getInstance() {
        if (instance == null) {
            synchronized (DirectoryCache.class) {
                if (instance == null) {
                    instance = new DirectoryCache();
                }
            }
        }
        return instance;
    }

    /**
     * Full paths of the folder's entries; empty for a missing or unreadable folder.
     */
    public List<String> list(String path) {
        List<String> paths = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }
}
