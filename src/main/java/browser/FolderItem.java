package browser;

import java.util.List;

/** A folder: its entries once listed, its icon (0 for the default) and where its list was scrolled. */
public class FolderItem extends BrowserItem {
    public List<BrowserItem> children;
    public int iconRes;
    public int scrollPosition;
    public int scrollOffset;

    public FolderItem(FolderItem parent) {
        super(parent);
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    /** A folder's path ends with "/", like the library's folder sets, so prefix tests match whole names. */
    @Override
    public void setPath(String path) {
        super.setPath(isDirectory() && !path.endsWith("/") ? path + "/" : path);
    }
}
