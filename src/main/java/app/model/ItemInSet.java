package app.model;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

/**
 * Mapping between an AudioItem and its parent AudioItemSet
 * */
public class ItemInSet {
    /**
     * Both references are final, so the pairing never changes after construction.
     */
    public final AudioItem item;
    public final AudioItemSet set;

    public ItemInSet(AudioItem item, AudioItemSet set) {
        this.item = item;
        this.set = set;
    }
}
