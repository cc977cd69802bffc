/*
 * A vertical LinearLayout that centres a default ProgressBar and, below it, a white centred
 * TextView. The text starts hidden. Callers fill it with setMessage and reveal it with
 * setShowMessage(true).
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading overlay: a spinner with an optional message under it. It takes the touches meant for
 * the views below while shown.
 */
public class MessageProgressBar extends LinearLayout {
    /**
     * Public so callers can style the text directly. It is the second child, after the spinner.
     */
    public final TextView messageView;

    public MessageProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setGravity(Gravity.CENTER);
        // GONE rather than INVISIBLE, so the spinner alone stays centred until a message is shown.
        messageView.setVisibility(GONE);
        addView(messageView);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setShowMessage(boolean show) {
        messageView.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN makes the later events of the same gesture come here as
        // well.
        return true;
    }
}
