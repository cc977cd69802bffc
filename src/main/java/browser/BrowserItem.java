package browser;

/** An entry of the folder browser: a folder or a file, with its name and path. */
public abstract class BrowserItem {
    public final FolderItem parent;
    public String name;
    public String path;

    public BrowserItem(FolderItem parent) {
        this.parent = parent;
    }

    public abstract boolean isDirectory();

    public boolean isFolder() {
        return isDirectory();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
