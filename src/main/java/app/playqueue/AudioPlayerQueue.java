/*
 * Keeps an ordered list of items, a cursor into it and the item under that cursor, and leaves the
 * choice of the next position to a replaceable PlayMode. Each public mutating method first checks
 * that it runs on the main thread. It then changes the list or the cursor through setCursor, which
 * keeps cursor and current in step, and tells the mode what changed so the mode can rebuild its
 * own state. Callers get back QueueResult flags saying whether the current item changed and
 * whether the list itself changed.
 */
package app.playqueue;

import android.util.Log;

import app.platform.Logger;
import app.platform.ObjectUtils;
import app.platform.thread.BackgroundExecutor;
import privacy.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioPlayerQueue<T> {
    /**
     * Written here only by setCursor, which replaces an out-of-range index with 0.
     */
    public int cursor;
    /**
     * Item at cursor, or null while the list is empty. Methods read it before and after a change
     * to decide whether the playing item changed.
     */
    public T current;
    /**
     * Given to the mode in the constructor so the mode can find items by id and sequence rather
     * than by equals.
     */
    public final ItemComparator<T> comparator;
    public final List<T> queue;
    /**
     * Not final: AudioQueueBridge.setPlayMode swaps in a new mode at runtime.
     */
    public PlayMode<T> mode;

    public interface ItemMatcher<T> {
        boolean matches(T t, int i);
    }

    /**
     * EMPTY has all three flags false and is one shared instance, so changing its fields would
     * affect every caller that receives it.
     */
    public static class QueueResult {
        public static final QueueResult EMPTY = new QueueResult();
        public boolean succeeded;
        public boolean dataChanged;
        public boolean queueChanged;

        /**
         * Every result built here counts as succeeded. Only EMPTY carries succeeded false.
         */
        public static QueueResult of(boolean dataChanged, boolean queueChanged) {
            QueueResult result = new QueueResult();
            result.succeeded = true;
            result.dataChanged = dataChanged;
            result.queueChanged = queueChanged;
            return result;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("QueueResult{succeed=");
            sb.append(this.succeeded);
            sb.append(", dataChanged=");
            sb.append(this.dataChanged);
            sb.append(", queueChanged=");
            sb.append(this.queueChanged);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * The mode receives the comparator before any step runs. The list starts empty, with cursor 0
     * and current null.
     */
    public AudioPlayerQueue(ItemComparator<T> comparator, PlayMode<T> playMode) {
        this.comparator = comparator;
        queue = new ArrayList<T>();
        this.mode = playMode;
        playMode.comparator = this.comparator;
    }

    /**
     * useMode false makes both shipped modes ignore their loop setting and simply advance. The
     * result is EMPTY on an empty list and also when the mode reports a wrap. Otherwise the
     * current item counts as changed.
     */
    public QueueResult next(boolean useMode) {
        this.assertMainThread();
        if (Logger.enabled) {
            StringBuilder sb = new StringBuilder("moveToNext oldCursor->");
            sb.append(this.cursor);
            Log.e("AudioPlayerQueue", sb.toString());
            Log.e("AudioPlayerQueue", "moveToNext useMode->" + useMode);
        }
        if (this.queue.isEmpty()) {
            return QueueResult.EMPTY;
        }
        PlayMode.MoveResult moveResult = this.mode.moveToNext(this.queue, this.cursor, useMode);
        // The cursor moves even when the mode reports a wrap, so after a wrap current already
        // holds the mode's chosen item.
        this.setCursor(moveResult.index);
        return moveResult.wrapped ? QueueResult.EMPTY : QueueResult.of(true, false);
    }

    /**
     * Removes all matches and moves the cursor back one for each match at or before it. The
     * comparison uses the original cursor: cursor 4 with matches at 1 and 2 ends at 2, where
     * the old item 4 now sits.
     */
    public QueueResult removeMatching(ItemMatcher<T> itemMatcher) {
        this.assertMainThread();
        QueueResult result;
        if (this.queue.isEmpty()) {
            result = QueueResult.EMPTY;
        } else {
            T item = this.current;
            ArrayList<T> removed = new ArrayList<>();
            // position counts original indices, so a matcher such as IndexFilter sees each item's
            // index from before this pass removed anything.
            AtomicInteger position = new AtomicInteger(0);
            AtomicInteger newCursor = new AtomicInteger(this.cursor);
            Iterator<T> it = this.queue.iterator();
            while (it.hasNext()) {
                T next = it.next();
                int i = position.get();
                boolean matches = itemMatcher.matches(next, i);
                // Example: with cursor 2 and a match at 2, newCursor becomes 1. After removal that
                // index holds the old item 1, so the current item changes and dataChanged comes
                // out true.
                if (matches && i <= this.cursor) {
                    newCursor.decrementAndGet();
                }
                position.incrementAndGet();
                if (matches) {
                    removed.add(next);
                    it.remove();
                }
            }
            // An unchanged cursor means nothing at or before it was removed, so current still
            // names the same item at the same index.
            if (newCursor.get() != this.cursor) {
                this.setCursor(newCursor.get());
            }
            T newCurrent = this.current;
            // The mode is told after the cursor update, so it receives the new cursor and current
            // item.
            this.mode.onListChanged(this.queue, removed, this.cursor, newCurrent);
            result = QueueResult.of(!ObjectUtils.areEqual(item, newCurrent), !removed.isEmpty());
        }
        return result;
    }

    /**
     * Compares the new list with the stored one element by element using equals. An identical list
     * is kept, only the cursor moves, and the mode gets onCurrentChanged. Otherwise the contents
     * are copied in and the mode gets onInitialized so it rebuilds. queueChanged reports whether
     * the list was replaced, and dataChanged is always true.
     */
    public QueueResult setQueue(List<T> list, int cursor) {
        this.assertMainThread();
        boolean same = false;
        if (this.queue != null) {
            if (list != null && this.queue.size() == list.size()) {
                same = true;
                int size = this.queue.size();
                for (int i = 0; i < size; i++) {
                    if (!this.queue.get(i).equals(list.get(i))) {
                        same = false;
                        break;
                    }
                }
            }
        } else if (list == null) {
            same = true;
        }
        boolean replaced = !same;
        if (replaced) {
            this.queue.clear();
            this.queue.addAll(list);
        }
        // Set after any replacement so the given cursor is checked against the new contents.
        this.setCursor(cursor);
        T item = this.current;
        if (replaced) {
            this.mode.onInitialized(this.queue, this.cursor, item);
        } else {
            this.mode.onCurrentChanged(this.queue, this.cursor, item);
        }
        return QueueResult.of(true, replaced);
    }

    /**
     * Throws IllegalThreadStateException off the main thread. Every mutating method here calls it
     * first.
     */
    public final void assertMainThread() {
        if (!BackgroundExecutor.isMainThread()) {
            throw new IllegalThreadStateException("Cannot run in work thread!");
        }
    }

    /**
     * An index that ViewUtils.isIndexInvalid rejects falls back to 0. current then becomes the
     * first item, or null when the list is empty, so cursor and current stay in agreement.
     */
    public final void setCursor(int i) {
        T t;
        if (ViewUtils.isIndexInvalid(this.queue, i)) {
            i = 0;
            this.cursor = 0;
            if (this.queue.isEmpty()) {
                t = null;
            } else {
                t = this.queue.get(i);
            }
        } else {
            this.cursor = i;
            t = this.queue.get(i);
        }
        this.current = t;
    }
}
