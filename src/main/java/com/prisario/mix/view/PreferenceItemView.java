/*
 * Builds a settings row in code: a text column with the title and an optional tips line, and a
 * select box that appears only for checkable rows. With a key, the row starts selected from the
 * stored boolean and, on a tap, writes the toggled value back. Taps are handled only after
 * setOnPreferenceChangedListener, which registers the row as its own click listener.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.SettingsPreferences;

import mix.music.djing.remix.song.R;

/**
 * Settings row: title (android:title), tips line (android:summary) and, with android:checkable,
 * a select box that follows the row's selected state. With a preference listener set, a tap
 * toggles the row and stores the state under android:key (default android:defaultValue).
 */
public class PreferenceItemView extends LinearLayout implements View.OnClickListener {
    public final TextView titleView;
    public final TextView tipsView;
    public final SelectBox selectBox;
    public final String key;
    public OnPreferenceChangedListener preferenceChangedListener;

    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView view, boolean selected);
    }

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Attribute ids in ascending order, as obtainStyledAttributes needs them.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title, android.R.attr.checkable, android.R.attr.key, android.R.attr.summary, android.R.attr.defaultValue});
        CharSequence title = a.getText(0);
        boolean checkable = a.getBoolean(1, false);
        key = a.getString(2);
        CharSequence summary = a.getText(3);
        boolean defaultValue = a.getBoolean(4, false);
        a.recycle();

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(16);
        titleView.setText(title);
        tipsView = new TextView(context);
        tipsView.setTextColor(0x99FFFFFF);
        tipsView.setTextSize(13);
        texts.addView(titleView);
        texts.addView(tipsView);
        // Zero width with weight 1 gives the texts all the space the select box leaves.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        setTips(summary);

        selectBox = new SelectBox(context, null);
        selectBox.setImageResource(R.drawable.ic_check_selector);
        // Not clickable, so taps reach the row; the box's checked look comes from the row's
        // selected state, which the row as a ViewGroup passes on to its children.
        selectBox.setClickable(false);
        selectBox.setVisibility(checkable ? VISIBLE : GONE);
        addView(selectBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Without a key the row starts unselected and nothing is read from or written to the
        // settings.
        if (key != null) {
            setSelected(SettingsPreferences.getInstance().getBoolean(key, defaultValue));
        }
    }

    public SelectBox getSelectBox() {
        return selectBox;
    }

    public void setTips(CharSequence tips) {
        tipsView.setText(tips);
        // Null or empty tips hide the line, leaving the title alone in the centred column.
        tipsView.setVisibility(tips == null || tips.length() == 0 ? GONE : VISIBLE);
    }

    public void setTips(int resId) {
        setTips(getContext().getString(resId));
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        preferenceChangedListener = listener;
        // Setting the listener is what makes the row react to taps; even with a null listener a
        // tap still toggles and stores.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        boolean selected = !isSelected();
        setSelected(selected);
        // Stored before the listener runs, so the listener already reads the new value from the
        // settings.
        if (key != null) {
            SettingsPreferences.getInstance().putBoolean(key, selected);
        }
        if (preferenceChangedListener != null) {
            preferenceChangedListener.onPreferenceChanged(this, selected);
        }
    }
}
