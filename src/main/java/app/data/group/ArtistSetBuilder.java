/*
 * Groups tracks by artist into sets of source type -3, storing the first track's album id in the
 * set's size field.
 */
package app.data.group;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

public class ArtistSetBuilder extends AudioSetBuilder {

    @Override
    public String keyOf(AudioItem item) {
        return item.artist;
    }

    @Override
    public AudioItemSet create(AudioItem item) {
        AudioItemSet set = new AudioItemSet();
        set.sourceType = -3;
        set.name = item.artist;
        set.size = item.albumId;
        return set;
    }
}
