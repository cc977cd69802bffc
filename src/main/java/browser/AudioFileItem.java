package browser;

/** An audio file in a folder listing. */
public class AudioFileItem extends FolderItem {

    public AudioFileItem(FolderItem parent) {
        super(parent);
    }

    @Override
    public boolean isDirectory() {
        return false;
    }
}
