/*
 * Groups tracks by folder path into sets of source type -4, named by the folder's last path
 * segment, with the full path kept as both path and title.
 */
package app.data.group;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.io.File;

public class FolderSetBuilder extends AudioSetBuilder {

    @Override
    public String keyOf(AudioItem item) {
        return item.folderPath;
    }

    @Override
    public AudioItemSet create(AudioItem item) {
        AudioItemSet set = new AudioItemSet();
        set.sourceType = -4;
        set.name = new File(item.folderPath).getName();
        set.path = item.folderPath;
        set.title = item.folderPath;
        return set;
    }
}
