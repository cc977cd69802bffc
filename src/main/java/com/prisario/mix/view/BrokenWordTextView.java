/*
 * Keeps the full text set by callers and displays only the prefix that fits on one line within the
 * padded width. When the cut falls inside a word, the prefix is shortened back to the last space.
 * Each setText stores the text and recomputes, and each size change recomputes from the stored
 * text.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 按指定长度截断文案
 */
public class BrokenWordTextView extends AppCompatTextView {

    /**
     * Full text as last set; the displayed text may be a prefix of it.
     */
    public CharSequence text;
    public boolean breakOnSet = true;

    public BrokenWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the flag around super.setText so the override passes the prefix straight through
     * instead of storing it as the full text and breaking it again.
     */
    private void setSuperText(CharSequence text) {
        breakOnSet = false;
        super.setText(text);
        breakOnSet = true;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (breakOnSet) {
            this.text = text;
            breakTextToWidth();
        } else {
            super.setText(text, type);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        breakTextToWidth();
    }

    public final void breakTextToWidth() {
        int width = getWidth();
        int paddingTextWidth = width - (getPaddingLeft() + getPaddingRight());
        // Before layout the width is 0, so setText shows nothing until onSizeChanged runs the
        // break.
        if (text != null && paddingTextWidth > 0) {
            TextPaint paint = getPaint();
            int count = paint.breakText(text, 0, text.length(), true, paddingTextWidth, null);
            // If nothing fits (count 0) or everything fits, the else branch shows the whole text.
            if (count < text.length() && count > 0) {
                CharSequence breakText = text.subSequence(0, count);
                // Example: "hello world" with 8 characters fitting is cut to "hello wo". The next
                // character is 'r', and the last space is at 5, so "hello" is shown. If the last
                // space is at index 0 or there is none, the mid-word cut stays.
                if (text.charAt(count) != ' ') {
                    int end = -1;
                    for (int i = breakText.length() - 1; i >= 0; i--) {
                        if (breakText.charAt(i) == ' ') {
                            end = i;
                            break;
                        }
                    }
                    if (end > 0) {
                        breakText = breakText.subSequence(0, end);
                    }
                }
                setSuperText(breakText);
            } else {
                setSuperText(text);
            }
        }
    }
}
