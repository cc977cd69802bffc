/*
 * Search box that inflates its own layout, themes it from the current skin style and reports each
 * edit to an OnQueryTextListener as trimmed lower-case text. The class is its own click listener
 * for the close button, its own text watcher and its own editor-action listener. The close button
 * empties the field, which then runs onTextChanged like any other edit, and a search or done key
 * hides the soft keyboard.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fragment.audioset.AudioSearchFragment;
import app.platform.ThemeColors;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import privacy.ViewUtils;
import ui.skin.SkinManager;
import ui.skin.SkinStyle;

import mix.music.djing.remix.song.R;

public class SearchView extends LinearLayout implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    public EditText editText;
    public ImageView closeButton;
    public OnQueryTextListener queryListener;

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_search_view_detail, this, true);
        closeButton = findViewById(com.prisario.audio.R.id.search_close_btn);
        editText = findViewById(com.prisario.audio.R.id.search_src_text);
        // Input is capped at 120 characters.
        ViewUtils.setMaxLength(editText, 120);
        closeButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        SkinStyle style = SkinManager.getInstance().getStyle();
        int accent = style.getAccentColor();
        editText.setTextColor(accent);
        editText.setHintTextColor(ThemeColors.hintColor(style.isDense()));
        // The selection highlight uses the style's highlight colour at alpha 77 of 255.
        editText.setHighlightColor(ColorUtils.setAlphaComponent(style.getHighlightColor(), 77));
        // The dense style removes the plate background; otherwise the existing background is
        // wrapped and tinted with the accent at alpha 128.
        if (style.isDense()) {
            findViewById(com.prisario.audio.R.id.search_plate).setBackground(null);
        } else {
            View searchPlate = findViewById(com.prisario.audio.R.id.search_plate);
            int strokeColor = ColorUtils.setAlphaComponent(accent, 128);
            Drawable drawable = searchPlate.getBackground();
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, strokeColor);
                searchPlate.setBackground(drawable);
            }
        }
        ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(style.getAccentColor()));
        closeButton.setBackground(ViewUtils.createRoundBackground(Color.TRANSPARENT, ThemeColors.rippleColor(style.isDense())));
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false in every case, so the editor's default action handling still runs; the
        // keyboard is hidden through the listener, which is cast to AudioSearchFragment.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            if (queryListener != null) {
                editText.getText().toString();
                AudioSearchFragment fragment = (AudioSearchFragment) queryListener;
                ViewUtils.hideSoftInput(fragment.searchView.getEditText(), fragment.activity);
            }
        }
        return false;
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            editText.setText("");
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener searchViewListener) {
        queryListener = searchViewListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Null text counts as empty, and INVISIBLE keeps the close button's space so the field
        // does not shift.
        if (s == null) {
            s = "";
        }
        if (queryListener != null) {
            String content = s.toString();
            queryListener.onQueryTextChange(content.trim().toLowerCase());
        }
        closeButton.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }
}
