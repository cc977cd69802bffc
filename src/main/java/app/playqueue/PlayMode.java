/*
 * Base for the strategies that choose the next and previous queue positions. The queue reports
 * list and cursor changes to a mode through the on… hooks. Each mode has a fixed type (create maps
 * 0 to shuffle and anything else to sequential) and a fixed loop mode. Its ModeCounter holds
 * pending play-next items, which steps use up before loop rules apply and which several hooks
 * reset.
 */
package app.playqueue;

import android.util.Log;

import app.platform.Logger;

import java.util.List;

public abstract class PlayMode<T> {
    public ItemComparator<T> comparator;
    /**
     * Number of items added through onAddedForNext that steps still owe before loop rules apply
     * again.
     */
    public final ModeCounter counter;
    public final int loopMode;
    public final int modeType;

    /**
     * reset writes only when the count is positive, so a negative value would stay as it is.
     */
    public static class ModeCounter {
        public int count;

        public void reset() {
            if (this.count > 0) {
                this.count = 0;
            }
        }
    }

    public static class MoveResult {
        public final int index;
        /**
         * True when the mode ended a round. AudioPlayerQueue.next then returns EMPTY.
         */
        public final boolean wrapped;

        public MoveResult(int index, boolean wrapped) {
            this.index = index;
            this.wrapped = wrapped;
        }
    }

    /**
     * 0 selects shuffle; any other value gives sequential order.
     */
    public static <T> PlayMode<T> create(int modeType, int loopMode) {
        return modeType == 0 ? new ShuffleMode<>(loopMode) : new SequentialMode<>(loopMode);
    }

    public abstract MoveResult moveToNext(List<T> list, int cursor, boolean useMode);

    public abstract MoveResult previous(List<T> list, int i);

    public void onAdded(List<T> list, List<T> list2, int i, T t) {
    }

    /**
     * Equality uses only class, modeType and loopMode. The counter and comparator are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlayMode playMode = (PlayMode) o;
        return this.modeType == playMode.modeType && this.loopMode == playMode.loopMode;
    }

    /**
     * Adds the inserted count to the counter, minus one when the inserted items make up the whole
     * list. Three items added to an empty queue raise it by 2, and three added into a queue that
     * now holds 10 raise it by 3.
     */
    public void onAddedForNext(List<T> list, List<T> list2, int i, T t) {
        int size = list.size();
        int size2 = list2.size();
        if (size2 > 0) {
            boolean z = size == size2;
            ModeCounter modeCounter = this.counter;
            if (z) {
                size2--;
            }
            modeCounter.count += size2;
            if (Logger.enabled) {
                StringBuilder q = new StringBuilder("append :");
                q.append(this.counter.count);
                Log.e("QueueDebug", q.toString());
            }
        }
    }

    public void onCleared(List<T> list, int i, T t) {
        this.counter.reset();
    }

    public void onCurrentChanged(List<T> list, int i, T t) {
    }

    public void onInitialized(List<T> list, int i, T t) {
    }

    public void onListChanged(List<T> list, List<T> list2, int i, T t) {
        this.counter.reset();
    }

    public void onMoved(List<T> list, int i, int i2) {
        this.counter.reset();
    }

    /**
     * The counter starts at 0, and the comparator stays null until the queue assigns it.
     */
    public PlayMode(int modeType, int loopMode) {
        this.modeType = modeType;
        this.loopMode = loopMode;
        this.counter = new ModeCounter();
    }
}
