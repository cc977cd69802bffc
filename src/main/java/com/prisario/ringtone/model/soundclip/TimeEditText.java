/*
 * An EditText that sets an IME action and, when that action arrives, hides the keyboard and
 * notifies its listener. The listener is cast to AudioEditTimeView and gets this view and 0. The
 * text-watcher callbacks it registers do nothing.
 */
package com.prisario.ringtone.model.soundclip;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.ringtone.view.AudioEditTimeView;

import privacy.ViewUtils;

public class TimeEditText extends AppCompatEditText implements TextWatcher {
    public Context context;
    public OnInputTimeChangedListener inputTimeChangedListener;

    public TimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Action id 6 is checked again in the editor listener, so only the keyboard button set
        // here commits the input.
        setImeOptions(6);
        addTextChangedListener(this);
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 6) {
                    ViewUtils.hideKeyboard(TimeEditText.this, TimeEditText.this.context);
                    if (inputTimeChangedListener != null) {
                        ((AudioEditTimeView)inputTimeChangedListener).onInputTimeChanged(TimeEditText.this, 0);
                    }
                    // Returning true consumes the action, so the editor's default handling for it
                    // does not run.
                    return true;
                }
                return false;
            }
        });
    }
    public void setMinTime(int minTime) {
    }
    public void setMaxTime(int maxTime) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void setOnInputTimeChangedListener(OnInputTimeChangedListener listener) {
        inputTimeChangedListener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    /**
     * Carries no methods; the editor listener reaches the callback by casting to
     * AudioEditTimeView.
     */
    public interface OnInputTimeChangedListener {
    }

}
