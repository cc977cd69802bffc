/*
 * Groups tracks by album name into sets of source type -2, each taking the first track's artist as
 * title and its album id as size.
 */
package app.data.group;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

public class AlbumSetBuilder extends AudioSetBuilder {

    @Override
    public String keyOf(AudioItem item) {
        return item.album;
    }

    @Override
    public AudioItemSet create(AudioItem item) {
        AudioItemSet set = new AudioItemSet();
        set.sourceType = -2;
        set.name = item.album;
        set.title = item.artist;
        set.size = item.albumId;
        return set;
    }
}
