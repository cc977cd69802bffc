/*
 * Pairs a file with a selection flag; equality and hashing depend only on the file, so items that
 * differ only in selected are equal and hash alike.
 */
package app.model2;

import java.io.File;

/**
 * 文件对象
 */
public class FileItem {

    public File file;

    public boolean selected=false;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a plain FileItem.
        if (getClass() != obj.getClass())
            return false;
        FileItem other = (FileItem) obj;
        if (file == null) {
            if (other.file != null)
                return false;
        } else if (!file.equals(other.file))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return file == null ? 0 : file.hashCode();
    }

    @Override
    public String toString() {
        return "FileItem [file=" + (file == null ? null : file.getAbsolutePath()) + "]";
    }
}
