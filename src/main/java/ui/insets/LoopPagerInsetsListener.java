/*
 * Window-insets listener for a LoopViewPager that lets every page child receive the pager's insets
 * and reports back only what all children left unconsumed. It applies the insets to the pager
 * itself and dispatches that result to each child. It then returns the per-side minimum of what
 * the children returned.
 */
package ui.insets;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.prisario.music.view.viewpager.LoopViewPager;

public class LoopPagerInsetsListener implements OnApplyWindowInsetsListener {
    public final LoopViewPager pager;
    /**
     * Scratch rect reused across calls for the per-side minimums; each call overwrites it first.
     */
    public final Rect insets;

    public LoopPagerInsetsListener(LoopViewPager pager) {
        super();
        this.pager = pager;
        this.insets = new Rect();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // When it is consumed, the result of ViewCompat.onApplyWindowInsets is returned as is and no child is visited.
        WindowInsetsCompat resultInsets = ViewCompat.onApplyWindowInsets(v, insets);
        if (resultInsets.isConsumed()) {
            return resultInsets;
        }
        Rect rect = this.insets;
        rect.left = resultInsets.getSystemWindowInsetLeft();
        rect.top = resultInsets.getSystemWindowInsetTop();
        rect.right = resultInsets.getSystemWindowInsetRight();
        rect.bottom = resultInsets.getSystemWindowInsetBottom();
        for (int i = 0, count = pager.getChildCount(); i < count; i++) {
            // Each child gets the pager's result, not an earlier child's, while the insets
            // parameter is reused to hold the child's return. With pager top 48 and children
            // returning 48 and 0, top becomes 0.
            insets = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(i),  resultInsets);
            rect.left = Math.min(insets.getSystemWindowInsetLeft(), rect.left);
            rect.top = Math.min(insets.getSystemWindowInsetTop(), rect.top);
            rect.right = Math.min(insets.getSystemWindowInsetRight(), rect.right);
            rect.bottom = Math.min(insets.getSystemWindowInsetBottom(), rect.bottom);
        }
        return resultInsets.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
    }
}
