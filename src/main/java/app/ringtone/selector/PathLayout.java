package app.ringtone.selector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The folder list's path: one name per folder entered. It hides at the top of the list.
 */
public class PathLayout extends LinearLayout {

    public PathLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackState(boolean atTop) {
        setVisibility(atTop ? GONE : VISIBLE);
    }
}
