/*
 * Matches queue items that the given list contains, ignoring their index. Membership uses the
 * list's contains, so matching follows the items' equals.
 */
package app.playqueue;

import java.util.List;

public final class ContainsFilter implements AudioPlayerQueue.ItemMatcher {
    public final List items;

    @Override
    public final boolean matches(Object item, int index) {
        return this.items.contains(item);
    }

    public ContainsFilter(List list) {
        this.items = list;
    }
}
