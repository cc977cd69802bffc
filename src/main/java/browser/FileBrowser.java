/*
 * Browses the device's file tree from a root with no path whose children are the storage volumes.
 * openFolder sets currentFolder at once, lists the folder on the background executor, then on the
 * main thread stores the children and notifies callback and listener. A listing whose folder is no
 * longer current, or that arrives after release, is dropped, so only the latest request shows.
 * attach must run before load, back or savePosition, which rely on currentFolder.
 */
package browser;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.platform.FileUtils;
import app.platform.MainHandler;
import app.platform.thread.BackgroundExecutor;
import filter.FolderFilterBase;

/**
 * Walks the device's folders from the storage volumes down. Each folder is listed through the
 * filter off the main thread, then shown to the listener; callback runs after each listing.
 */
public class FileBrowser {
    public final FolderFilterBase filter;
    public DirectoryListener listener;
    public Runnable callback;
    public FolderItem currentFolder;
    public boolean released;

    public FileBrowser(FolderFilterBase filter) {
        this.filter = filter;
    }

    /** Starts at the root, whose entries are the storage volumes. */
    public void attach(Context context) {
        // The root has no parent and no path; its children are built here once from the volumes.
        FolderItem root = new FolderItem(null);
        root.children = new ArrayList<>();
        for (String volume : FileUtils.getStorageVolumes(context)) {
            FolderItem item = new FolderItem(root);
            item.setName(new File(volume).getName());
            item.setPath(volume);
            root.children.add(item);
        }
        currentFolder = root;
    }

    public void load() {
        openFolder(currentFolder, false);
    }

    public void openFolder(FolderItem folder, boolean restorePosition) {
        currentFolder = folder;
        BackgroundExecutor.getInstance().execute(() -> {
            // The root is never listed from disk, so its prebuilt children are reused.
            List<BrowserItem> children = folder.parent == null ? folder.children : list(folder);
            MainHandler.getInstance().handler.post(() -> {
                // Stale results are discarded: opening another folder before this listing returns
                // changes currentFolder, and release blocks every later update.
                if (released || folder != currentFolder) return;
                folder.children = children;
                if (callback != null) callback.run();
                if (listener != null) listener.onFolderChanged(folder, restorePosition);
            });
        });
    }

    /** Goes up one folder; false at the root. */
    public boolean back() {
        if (currentFolder == null || currentFolder.parent == null) {
            return false;
        }
        openFolder(currentFolder.parent, true);
        return true;
    }

    public void savePosition(LinearLayoutManager layoutManager) {
        int position = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(position);
        // findFirstVisibleItemPosition gives -1 for an empty list, clamped to 0; the offset is the
        // first visible row's top, or 0 when it has no view.
        currentFolder.scrollPosition = Math.max(position, 0);
        currentFolder.scrollOffset = view == null ? 0 : view.getTop();
    }

    public void release() {
        released = true;
    }

    /** Folders first, then files, each by name. */
    public List<BrowserItem> list(FolderItem folder) {
        List<BrowserItem> children = new ArrayList<>();
        File[] files = new File(folder.path).listFiles();
        // listFiles returns null for a missing or unreadable folder, which yields an empty
        // listing.
        if (files == null) return children;
        // The first key is !isDirectory, and false sorts before true, so folders come first; for
        // example b/, A.mp3, a/ becomes a/, b/, A.mp3.
        Arrays.sort(files, Comparator.comparing((File file) -> !file.isDirectory())
                .thenComparing(File::getName, String.CASE_INSENSITIVE_ORDER));
        for (File file : files) {
            // The filter picks each entry's item and may return null to leave it out.
            FolderItem item = filter.createItem(folder, file);
            if (item != null) children.add(item);
        }
        return children;
    }
}
