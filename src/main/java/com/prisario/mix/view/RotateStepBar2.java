/*
 * Rotary step bar that detects a double tap and resets itself to the middle value, along with the
 * matching equalizer band of the MixerPanel set as its listener. A tap counts only when the parent
 * class consumed the touch and the finger lifts. Two such lifts no more than 300 ms apart make a
 * double tap.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prisario.music.view.RotateStepBar;

import app.main.loop.MixerPanel;

public class RotateStepBar2 extends RotateStepBar {

    /**
     * Must be a MixerPanel, because onTouchEvent casts it and another implementation would throw
     * ClassCastException.
     */
    public OnDoubleClickListener doubleClickListener;

    public interface OnDoubleClickListener {
    }

    public void setOnDoubleClickListener(OnDoubleClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
    }


    /**
     * -1 means no first tap is pending. After a double tap it goes back to -1, so a third quick
     * tap starts a new pair: lifts at 1000, 1250 and 1400 ms give one double tap, then a pending
     * first tap at 1400.
     */
    public long lastClickTime = -1;

    public RotateStepBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean b = super.onTouchEvent(event);
        if (b && event.getAction() == MotionEvent.ACTION_UP) {
            long currentTime = System.currentTimeMillis();
            if (lastClickTime != -1 && currentTime - lastClickTime <= 300) {
                lastClickTime = -1;
                if (doubleClickListener != null) {
                    MixerPanel host = (MixerPanel) doubleClickListener;
                    // 双击复位到中间值
                    setProgress((int) (getMax() * 0.5f));
                    // Progress was already set to half of getMax(), truncated, so a max of 7 gives
                    // 3. Bars are matched by identity, and a bar that matches none of the five
                    // leaves the equalizer unchanged.
                    if (RotateStepBar2.this == host.filterBar) {
                        host.equalizerState.setBandValues(2, new float[]{0.5f});
                    } else if (RotateStepBar2.this == host.gainBar) {
                        host.equalizerState.setBandValues(3, new float[]{0.5f});
                    } else if (RotateStepBar2.this == host.trebleBar) {
                        host.equalizerState.setBandValue(1, 2, 0.5f);
                    } else if (RotateStepBar2.this == host.midBar) {
                        host.equalizerState.setBandValue(1, 1, 0.5f);
                    } else if (RotateStepBar2.this == host.bassBar) {
                        host.equalizerState.setBandValue(1, 0, 0.5f);
                    }
                }
            } else {
                lastClickTime = currentTime;
            }
        }
        return b;
    }
}
