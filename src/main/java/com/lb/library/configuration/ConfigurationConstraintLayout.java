/*
 * Forwards its window attach and detach events to one optional listener, passing itself with true
 * on attach and false on detach.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import core.lib.util.view.AttachChangeListener;

/**
 * ConstraintLayout that tells a listener when it is attached to or detached from its window.
 */
public class ConfigurationConstraintLayout extends ConstraintLayout {
    public AttachChangeListener attachChangeListener;

    public ConfigurationConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new listener replaces the previous one; null stops the notifications.
     */
    public void setOnAttachChangeListener(AttachChangeListener listener) {
        attachChangeListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        // super runs first, so the listener sees the view already attached.
        super.onAttachedToWindow();
        if (attachChangeListener != null) {
            attachChangeListener.onAttachChange(this, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is told only after the framework has detached the view.
        super.onDetachedFromWindow();
        if (attachChangeListener != null) {
            attachChangeListener.onAttachChange(this, false);
        }
    }
}
