package app.playqueue;

import java.util.List;

public class SequentialMode<T> extends PlayMode<T> {
    public SequentialMode(int i) {
        super(1, i);
    }

    /**
     * With pending play-next items, loop mode 1 or useMode false, steps forward and wraps to 0.
     * Otherwise mode 2 reports a wrap at the last item, mode 3 always reports a wrap without
     * moving, and any other mode stays on cursor.
     */
    @Override
    public MoveResult moveToNext(List<T> list, int cursor, boolean useMode) {
        int size = list.size();
        boolean wrapped = true;
        int last = size - 1;
        ModeCounter modeCounter = this.counter;
        int count = modeCounter.count;
        if (count <= 0 && this.loopMode != 1 && useMode) {
            if (this.loopMode == 2) {
                if (last != 0 && cursor != last) {
                    cursor++;
                    wrapped = false;
                } else {
                    cursor = 0;
                }
            } else if (this.loopMode != 3) {
                wrapped = false;
            }
        } else {
            if (count > 0) {
                modeCounter.count = count - 1;
            }
            if (++cursor > last) {
                cursor = 0;
            }
            wrapped = false;
        }
        return new MoveResult(cursor, wrapped);
    }

    /**
     * Steps back from 0 to the last index; never reports a wrap.
     */
    @Override
    public MoveResult previous(List<T> list, int i) {
        int i2 = i - 1;
        if (i2 < 0) {
            i2 = list.size() - 1;
        }
        return new MoveResult(i2, false);
    }
}
