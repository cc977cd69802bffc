/*
 * Image view that flips its selected state on each click and reports every change to one listener,
 * with isMyAction true only when a click caused the change.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SelectBox extends AppCompatImageView implements View.OnClickListener {
    public OnSelectChangedListener selectChangedListener;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public OnSelectChangedListener getOnSelectChangedListener() {
        return selectChangedListener;
    }

    @Override
    public void onClick(View v) {
        // A click reports twice: setSelected first sends isMyAction false, and then this line
        // sends true with the same new state.
        setSelected(!isSelected());
        if (selectChangedListener != null) {
            selectChangedListener.onSelectChanged(this, true, isSelected());
        }
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.selectChangedListener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        // Every setSelected call, including ones from code, notifies with isMyAction false.
        super.setSelected(selected);
        if (selectChangedListener != null) {
            selectChangedListener.onSelectChanged(this, false, isSelected());
        }
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox selectBox, boolean isMyAction, boolean select);
    }
}
