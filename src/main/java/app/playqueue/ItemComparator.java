/*
 * Two items count as the same when both are non-null AudioItems with equal id and sequence. A null
 * on either side never matches.
 */
package app.playqueue;

import com.prisario.mix.data.AudioItem;

public class ItemComparator<T> {
    public boolean sameItem(Object obj, Object obj2) {
        AudioItem first = (AudioItem) obj;
        AudioItem second = (AudioItem) obj2;
        return first != null && second != null && first.id == second.id && first.sequence == second.sequence;
    }
}
