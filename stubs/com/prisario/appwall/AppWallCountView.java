// Stand-in for the maker's app-wall kit: the badge that shows a count of the wall's entries.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AppWallCountView extends TextView {
    public AppWallCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
