package browser;

/** Told on the main thread when the browser shows a folder; restorePosition when going back to it. */
public interface DirectoryListener {
    void onFolderChanged(FolderItem folder, boolean restorePosition);
}
