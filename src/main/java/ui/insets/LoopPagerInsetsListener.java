package ui.insets;

import android.graphics.Rect;
import android.view.View;

import c.j.l.e0;
import c.j.l.m0;
import c.j.l.v;

import com.prisario.music.view.viewpager.LoopViewPager;

public class LoopPagerInsetsListener implements v {
    public final LoopViewPager pager;
    public final Rect insets;

    public LoopPagerInsetsListener(LoopViewPager pager) {
        super();
        this.pager = pager;
        this.insets = new Rect();
    }

    @Override
    public m0 onApplyWindowInsets(View v, m0 insets) {
        // When g() is true, the result of e0.n is returned as is and no child is visited.
        m0 resultInsets = e0.n(v, insets);
        if (resultInsets.g()) {
            return resultInsets;
        }
        // One Rect per listener is reused on every call. It is seeded with the result's four
        // values.
        Rect rect = this.insets;
        rect.left = resultInsets.c();
        rect.top = resultInsets.e();
        rect.right = resultInsets.d();
        rect.bottom = resultInsets.b();
        // Every child gets the same resultInsets, and each side of rect keeps the smallest value
        // seen. A side of 40 with children reporting 40 and 0 ends at 0.
        for (int i = 0, count = pager.getChildCount(); i < count; i++) {
            insets = e0.d(pager.getChildAt(i),  resultInsets);
            rect.left = Math.min(insets.c(), rect.left);
            rect.top = Math.min(insets.e(), rect.top);
            rect.right = Math.min(insets.d(), rect.right);
            rect.bottom = Math.min(insets.b(), rect.bottom);
        }
        return resultInsets.h(rect.left, rect.top, rect.right, rect.bottom);
    }
}
