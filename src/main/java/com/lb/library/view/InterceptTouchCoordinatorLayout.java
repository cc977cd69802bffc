/*
 * A CoordinatorLayout whose own touch handling can be switched off: while touchBlocked is set,
 * both touch callbacks return false instead of calling the parent class.
 */
package com.lb.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

// 拦截触摸事件的CoordinatorLayout
public class InterceptTouchCoordinatorLayout extends CoordinatorLayout {
    public boolean touchBlocked = false;

    public InterceptTouchCoordinatorLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchCoordinatorLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false never takes events from children, so nested views still receive touches
        // while blocked.
        if (touchBlocked) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // False marks the event unhandled, so it passes back up to this layout's parent.
        if (touchBlocked) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Passing true turns on the block checked above; false restores normal CoordinatorLayout
     * handling.
     */
    public void setInterceptTouchEvent(boolean intercept) {
        touchBlocked = intercept;
    }
}
