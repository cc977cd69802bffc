package app.playqueue;

import com.prisario.mix.data.AudioItem;

public class ItemComparator<T> {
    /**
     * Same item means both are non-null with equal id and sortKey; null never matches.
     */
    public boolean sameItem(Object obj, Object obj2) {
        AudioItem audioItem = (AudioItem) obj;
        AudioItem audioItem2 = (AudioItem) obj2;
        boolean z = audioItem != null && audioItem2 != null;
        if (!z || audioItem.id != audioItem2.id || audioItem.sequence != audioItem2.sequence) {
            return false;
        }
        return true;
    }
}
