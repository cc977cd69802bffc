/*
 * Plays the queue in a random order kept in a separate list, shuffled, which onInitialized fills
 * from the queue. cursor walks shuffled, and each step maps the item found there back to its queue
 * index with the comparator. anchor marks where the current round began, so coming back to it
 * either ends the round (loop mode 2) or starts a reshuffle. exhausted records an ended round so
 * the next step reshuffles. skipCount counts steps taken back by previous, so that walking forward
 * over them again does not reshuffle at the anchor.
 */
package app.playqueue;

import android.util.Log;

import app.platform.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import privacy.ViewUtils;

public class ShuffleMode<T> extends PlayMode<T> {
    /**
     * Index into shuffled, not into the queue.
     */
    public int cursor;
    public int anchor;
    /**
     * Set when loop mode 2 ends a round. The next moveToNext then reshuffles instead of stepping.
     */
    public boolean exhausted;
    /**
     * Raised by previous and lowered by each moveToNext while positive.
     */
    public int skipCount;
    public final Random random = new Random();
    public final List<T> shuffled = new ArrayList<>();

    @Override
    public MoveResult moveToNext(List<T> list, int queueCursor, boolean useMode) {
        StringBuilder sb;
        boolean wrapped = false;
        // A forward step that retraces a step taken back uses up skipCount and suppresses the
        // reshuffle at the anchor.
        boolean noReplayPending = this.skipCount == 0;
        if (!noReplayPending) {
            this.skipCount--;
        }
        if (Logger.enabled) {
            sb = new StringBuilder("moveToNext mRandomCursor1:");
            sb.append(this.shuffled.get(this.cursor));
            Log.e("QueueDebug", sb.toString());
        }
        if (!this.exhausted) {
            int size = list.size() - 1;
            ModeCounter modeCounter = this.counter;
            int count = modeCounter.count;
            // Same rule as the sequential mode: loop rules apply only with no pending play-next
            // items, a loop mode other than 1 and useMode true. Otherwise the cursor just
            // advances.
            if (count <= 0 && this.loopMode != 1 && useMode) {
                if (this.loopMode == 2) {
                    // Mode 2 ends the round when the next step would come back to the anchor, or with a single item.
                    if (size != 0 && (this.cursor + 1) % list.size() != this.anchor) {
                        this.cursor = (this.cursor + 1) % list.size();
                    } else {
                        this.exhausted = true;
                        wrapped = true;
                    }
                } else if (this.loopMode == 3) {
                    wrapped = true;
                }
            } else {
                if (count > 0) {
                    modeCounter.count = count - 1;
                }
                this.cursor = (this.cursor + 1) % list.size();
                // Example: with 4 items, anchor 1 and cursor 0, the step lands on 1 and, with no
                // replay pending, builds a new order around queueCursor.
                if (noReplayPending && this.cursor == this.anchor) {
                    reshuffle(this.shuffled, queueCursor);
                }
            }
        } else {
            reshuffle(this.shuffled, queueCursor);
            this.exhausted = false;
        }
        if (Logger.enabled) {
            sb = new StringBuilder("moveToNext mRandomCursor2:");
            sb.append(this.shuffled.get(this.cursor));
            Log.e("QueueDebug", sb.toString());
        }
        // indexOf returns 0 when the item is missing, so the queue would go to its first position.
        int indexOf = indexOf(list, this.shuffled.get(this.cursor));
        return new MoveResult(indexOf, wrapped);
    }

    @Override
    public void onCleared(List<T> list, int i, T t) {
        this.counter.reset();
        this.exhausted = false;
        this.shuffled.clear();
        this.cursor = 0;
    }

    /**
     * An empty list clears all shuffle state. Any other change throws away the old order and
     * rebuilds it with onInitialized, anchored at the new cursor.
     */
    @Override
    public void onListChanged(List<T> list, List<T> list2, int i, T t) {
        this.counter.reset();
        if (list.isEmpty()) {
            this.counter.reset();
            this.exhausted = false;
            this.shuffled.clear();
            this.cursor = 0;
            return;
        }
        onInitialized(list, i, t);
    }

    @Override
    public void onMoved(List<T> list, int i, int i2) {
        this.counter.reset();
    }

    /**
     * Steps back through shuffled, wrapping from 0 to the queue size minus one, and counts the
     * step in skipCount.
     */
    @Override
    public MoveResult previous(List<T> list, int i) {
        this.skipCount++;
        int i2 = this.cursor - 1;
        this.cursor = i2;
        if (i2 < 0) {
            this.cursor = list.size() - 1;
        }
        int indexOf = indexOf(list, this.shuffled.get(this.cursor));
        return new MoveResult(indexOf, false);
    }

    public ShuffleMode(int i) {
        super(0, i);
    }

    /**
     * New items go to the end, and only the part after cursor is reshuffled. With cursor 2 and 5
     * entries plus 3 new ones, positions 3 to 7 are mixed, and 0 to 2 keep their order.
     */
    @Override
    public void onAdded(List<T> list, List<T> list2, int i, T t) {
        this.exhausted = false;
        if (Logger.enabled) {
            StringBuilder sb = new StringBuilder("onQueueAdded1 :");
            sb.append(this.shuffled);
            sb.append(" mRandomCursor:");
            sb.append(this.cursor);
            Log.e("QueueDebug", sb.toString());
        }
        this.shuffled.addAll(list2);
        shuffleRange(this.shuffled, this.cursor + 1, this.shuffled.size());
        if (Logger.enabled) {
            StringBuilder q = new StringBuilder("onQueueAdded2 :");
            q.append(this.shuffled);
            q.append(" mRandomCursor:");
            q.append(this.cursor);
            Log.e("QueueDebug", q.toString());
        }
    }

    @Override
    public void onAddedForNext(List<T> list, List<T> list2, int i, T t) {
        super.onAddedForNext(list, list2, i, t);
        this.exhausted = false;
        if (Logger.enabled) {
            StringBuilder sb = new StringBuilder("onQueueAddedForNext1 :");
            sb.append(this.shuffled);
            sb.append(" mRandomCursor:");
            sb.append(this.cursor);
            Log.e("QueueDebug", sb.toString());
        }
        int i2 = 0;
        if (!this.shuffled.isEmpty()) {
            i2 = this.cursor + 1;
        }
        this.shuffled.addAll(i2, list2);
        if (Logger.enabled) {
            StringBuilder q = new StringBuilder("onQueueAddedForNext2 :");
            q.append(this.shuffled);
            q.append(" mRandomCursor:");
            q.append(this.cursor);
            Log.e("QueueDebug", q.toString());
        }
    }

    /**
     * Moves cursor to wherever the new current item sits in shuffled. A missing item gives 0.
     */
    @Override
    public void onCurrentChanged(List<T> list, int i, T t) {
        if (!this.shuffled.isEmpty()) {
            this.cursor = indexOf(this.shuffled, t);
        }
    }

    /**
     * Example: queue [A,B,C,D] with i=2 and t=C gives [C,A,B,D]. The tail after C is mixed, say to
     * [C,B,D,A], then rotated right by 2 to [D,A,C,B], so C sits at cursor 2, which also becomes
     * the anchor.
     */
    @Override
    public void onInitialized(List<T> list, int i, T t) {
        this.exhausted = false;
        this.shuffled.clear();
        this.shuffled.add(t);
        int size = list.size();
        for (int i2 = 0; i2 < size; i2++) {
            if (i2 != i) {
                this.shuffled.add(list.get(i2));
            }
        }
        shuffleRange(this.shuffled, 1, this.shuffled.size());
        Collections.rotate(this.shuffled, i);
        this.anchor = i;
        this.cursor = i;
        if (Logger.enabled) {
            StringBuilder q = new StringBuilder("onQueueInitialized1 :");
            q.append(this.shuffled);
            q.append(" mRandomCursor:");
            q.append(this.cursor);
            Log.e("QueueDebug", q.toString());
        }
    }

    /**
     * Up to 2 items only resets anchor and cursor to 0, without shuffling. For 6 items, max = 6 -
     * max(2,1) = 4: positions 0 to 3 and 4 to 5 are mixed separately, then the list is rotated by
     * i and cursor and anchor set to i.
     */
    public final void reshuffle(List<T> list, int i) {
        int size = list.size();
        if (size <= 2) {
            this.anchor = 0;
            this.cursor = 0;
            return;
        }
        int max = size - Math.max(size / 3, 1);
        shuffleRange(list, 0, max);
        shuffleRange(list, max, size);
        Collections.rotate(list, i);
        this.cursor = i;
        this.anchor = i;
        if (Logger.enabled) {
            StringBuilder q = new StringBuilder("reshuffleQueue :");
            q.append(this.shuffled);
            q.append(" mRandomCursor:");
            q.append(this.cursor);
            Log.e("QueueDebug", q.toString());
        }
    }

    // Position of the matching item, or 0 when there is none
    public final int indexOf(List<T> list, T t) {
        // Uses comparator.sameItem, so among entries with the same id and sequence the first one
        // wins.
        if (ViewUtils.sizeOf(list) != 0) {
            Iterator<T> it2 = list.iterator();
            int i = 0;
            while (it2.hasNext()) {
                if (this.comparator.sameItem(it2.next(), t)) {
                    return i;
                }
                i++;
            }
        }
        return 0;
    }

    /**
     * Goes from the end of [i, i2) downward and swaps each position with a random earlier one in
     * the range, never with itself. A range of fewer than two entries is left unchanged.
     */
    public final void shuffleRange(List<T> list, int i, int i2) {
        for (; i2 > i + 1; i2--) {
            int i3 = i2 - 1;
            list.set(i3, list.set(this.random.nextInt(i3 - i) + i, list.get(i3)));
        }
    }
}
