package com.prisario.ringtone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of edit mode buttons given as children in the layout: the first child is mode 1 (keep the
 * selection), the second mode 2 (delete it), the third mode 3 (paste). The current mode's child
 * is selected.
 */
public class AudioEditModeView extends LinearLayout implements View.OnClickListener {
    public int currentMode = 1;
    public ModeChangedListener listener;

    public interface ModeChangedListener {
        void onModeChanged(AudioEditModeView view, int mode, boolean fromUser);
    }

    public AudioEditModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
        updateViews();
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setOnModeChangedListener(ModeChangedListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode, boolean fromUser) {
        if (currentMode != mode) {
            currentMode = mode;
            updateViews();
            if (listener != null) {
                listener.onModeChanged(this, mode, fromUser);
            }
        }
    }

    public void updateViews() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i + 1 == currentMode);
        }
    }

    @Override
    public void onClick(View v) {
        setMode(indexOfChild(v) + 1, true);
    }
}
