/*
 * Matches exactly one queue position, the index given, whatever item sits there.
 * AudioQueueBridge.removeAt uses it to drop one entry.
 */
package app.playqueue;

public final class IndexFilter implements AudioPlayerQueue.ItemMatcher {
    public final int index;

    public IndexFilter(int i) {
        this.index = i;
    }

    @Override
    public final boolean matches(Object item, int index) {
        return this.index == index;
    }
}
