/*
 * Splits the padded height into one equal cell per index string and draws each string centred in
 * its cell, with currentIndex in opaque white and the rest dimmed. A touch is mapped from its Y
 * position to a cell, clamped to the list, highlighted, and reported to the listener together with
 * whether the finger is still down. Replacing the strings clears the highlight. Disabling the view
 * also hides it.
 */
package com.prisario.ringtone.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical bar of index letters beside a list. Touching or sliding over it reports the letter
 * under the finger; the current letter is drawn highlighted.
 */
public class RecyclerIndexBar extends View {
    public final List<String> indexStrings = new ArrayList<>();
    /**
     * -1 means no letter is highlighted. It is reset to -1 whenever the strings are replaced.
     */
    public int currentIndex = -1;
    public OnIndexChangedListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnIndexChangedListener {
        void onIndexChanged(RecyclerIndexBar bar, int index, String letter, boolean touching);
    }

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        this.listener = listener;
    }

    public void setIndexStrings(List<String> strings) {
        indexStrings.clear();
        indexStrings.addAll(strings);
        // The old index might name a different letter in the new list, or lie past its end.
        currentIndex = -1;
        invalidate();
    }

    public void setCurrentIndex(int index) {
        if (currentIndex != index) {
            currentIndex = index;
            invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling also takes the bar out of layout, and onTouchEvent ignores touches while it is
        // disabled.
        setVisibility(enabled ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = indexStrings.size();
        if (count == 0) {
            return;
        }
        // Every string gets the same share of the height inside the padding.
        float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentIndex ? 0xFFFFFFFF : 0x99FFFFFF);
            // Centres the text in its cell. ascent is negative, so subtracting half of ascent plus
            // descent moves the baseline down. Example: cell 20 and top padding 0 give row 2 a
            // centre at y 50.
            float y = getPaddingTop() + cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(indexStrings.get(i), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = indexStrings.size();
        if (!isEnabled() || count == 0) {
            return false;
        }
        int action = event.getAction();
        float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
        // Example: height 260, no padding and 26 letters give a cell of 10. y 37 maps to 3. y -5
        // gives (int)(-0.5) = 0. y 300 gives 30, which is clamped to 25.
        int index = Math.max(0, Math.min(count - 1, (int) ((event.getY() - getPaddingTop()) / cell)));
        // DOWN and MOVE count as touching, so the listener can tell the final report from the ones
        // sent while the finger is down.
        boolean touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops a scrolling parent from taking over the gesture while the finger slides along
            // the bar. The request holds for the rest of this gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setCurrentIndex(index);
        if (listener != null) {
            // Called on every event, including repeated moves inside the same cell and the final
            // UP.
            listener.onIndexChanged(this, index, indexStrings.get(index), touching);
        }
        return true;
    }
}
