package filter;

import java.io.File;

import browser.FolderItem;

/** Decides which files of a folder the browser lists: the entry for a file, or null to leave it out. */
public abstract class FolderFilterBase {
    public abstract FolderItem createItem(FolderItem parent, File file);
}
