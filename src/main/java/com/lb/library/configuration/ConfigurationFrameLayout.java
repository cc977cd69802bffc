/*
 * A plain FrameLayout with only the constructor that layout inflation uses.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConfigurationFrameLayout extends FrameLayout {

    public ConfigurationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
