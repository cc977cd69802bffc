/*
 * Shows the selection's start and end times and lets the user type new ones, which it applies to
 * AudioTrimActivity's wave view. The owner sets minTime, maxTime and the current times, and
 * setStartTime and setEndTime redraw the labels through format. A finished edit is read back
 * through parse, clamped, and passed on as a clip position followed by onSelectionEnd. Typed times
 * take effect only after setListenerFotEditText has been called.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.model.soundclip.TimeEditText;

import java.util.Locale;

/**
 * Start and end time of the selection. A tap on a time opens its edit field; Done moves the
 * editor's marker to the typed time (m:ss.s or seconds), kept between minTime and maxTime and on
 * its side of the other marker; the player then follows as after a marker drag.
 */
public class AudioEditTimeView extends LinearLayout implements TimeEditText.OnInputTimeChangedListener {
    public int minTime;
    public int maxTime;
    public int startTime;
    public int endTime;
    public int playMode;
    public final TextView startTimeView;
    public final TextView endTimeView;
    public final TimeEditText startEditView;
    public final TimeEditText endEditView;
    public TimeChangedListener listener;

    /**
     * Implemented by AudioTrimActivity, whose wave view holds the markers.
     */
    public interface TimeChangedListener {
    }

    public AudioEditTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        startTimeView = new TextView(context);
        startEditView = new TimeEditText(context, null);
        endTimeView = new TextView(context);
        endEditView = new TimeEditText(context, null);
        addField(startTimeView, startEditView);
        View space = new View(context);
        // A zero-size view with weight 1 takes the spare width, pushing the end time to the right
        // edge.
        addView(space, new LayoutParams(0, 0, 1f));
        addField(endTimeView, endEditView);
    }

    /**
     * Each time shares a FrameLayout with its edit field, both centred, so the field appears over
     * the label it replaces; the field starts invisible.
     */
    public void addField(final TextView timeView, final TimeEditText editView) {
        FrameLayout frame = new FrameLayout(getContext());
        timeView.setTextColor(0xFFFFFFFF);
        timeView.setGravity(Gravity.CENTER);
        editView.setSingleLine(true);
        editView.setInputType(InputType.TYPE_CLASS_TEXT);
        editView.setVisibility(INVISIBLE);
        frame.addView(timeView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        frame.addView(editView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(frame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Editing starts from the label's current text, and only while the whole view is enabled.
        timeView.setOnClickListener(v -> {
            if (isEnabled()) {
                editView.setText(timeView.getText());
                editView.setVisibility(VISIBLE);
                editView.requestFocus();
            }
        });
    }

    public void setOnTimeChangedListener(TimeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The edit fields report Done to this view.
     */
    public void setListenerFotEditText(View parent) {
        startEditView.setOnInputTimeChangedListener(this);
        endEditView.setOnInputTimeChangedListener(this);
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setStartTime(int time) {
        startTime = time;
        updateViews();
    }

    public void setEndTime(int time) {
        endTime = time;
        updateViews();
    }

    public void setStartTimeSelect(boolean select) {
        startTimeView.setSelected(select);
    }

    public void setEndTimeSelect(boolean select) {
        endTimeView.setSelected(select);
    }

    public void updateViews() {
        startTimeView.setText(format(startTime));
        endTimeView.setText(format(endTime));
    }

    public void onInputTimeChanged(TimeEditText editText, int unused) {
        // The field is hidden before parsing, so bad input just closes it and the label keeps the
        // old time.
        editText.setVisibility(INVISIBLE);
        int time = parse(editText.getText() == null ? "" : editText.getText().toString());
        if (time < 0 || !(listener instanceof AudioTrimActivity)) {
            return;
        }
        AudioTrimActivity activity = (AudioTrimActivity) listener;
        if (editText == startEditView) {
            // The start may not pass the end: with minTime 0 and endTime 5000, a typed 7000
            // becomes 5000.
            activity.waveView.setLeftClipPosition(Math.max(minTime, Math.min(time, endTime)), true);
        } else {
            // Likewise the end stays between the start and maxTime.
            activity.waveView.setRightClipPosition(Math.max(startTime, Math.min(time, maxTime)), true);
        }
        activity.onSelectionEnd(true);
    }

    public static String format(int millis) {
        // Integer division drops everything under a tenth, so 83450 ms gives 834 tenths, shown as
        // 1:23.4. Minutes are not wrapped at 60.
        int tenths = millis / 100;
        return String.format(Locale.US, "%d:%02d.%d", tenths / 600, tenths / 10 % 60, tenths % 10);
    }

    /**
     * "m:ss.s" or plain seconds to milliseconds; -1 when the text is no time.
     */
    public static int parse(String text) {
        try {
            // Only the last two parts count: 1:23.4 gives 83400, 45 gives 45000, and 1:2:3 reads
            // as 2 minutes 3 seconds. Empty text fails parseDouble and a lone colon leaves no
            // parts, and both give -1.
            String[] parts = text.trim().split(":");
            double seconds = Double.parseDouble(parts[parts.length - 1]);
            int minutes = parts.length > 1 ? Integer.parseInt(parts[parts.length - 2].trim()) : 0;
            // A negative part gives -1, and Math.round rounds to the nearest millisecond.
            return seconds < 0 || minutes < 0 ? -1 : (int) Math.round((minutes * 60 + seconds) * 1000);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return -1;
        }
    }
}
