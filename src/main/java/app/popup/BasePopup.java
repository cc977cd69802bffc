/*
 * Base for the app's popup windows. Each instance wraps a PopupWindow around a FrameLayout
 * container, adds itself to a shared static list when constructed, and leaves that list when its
 * window is dismissed. Subclasses supply the layout and may override size, gravity, offset,
 * background and animation. show sets up the window once, then places it at the position returned
 * by getOffset.
 */
package app.popup;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.prisario.base.activity.BActivity;

import app.platform.ItemPredicate;
import privacy.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import mix.music.djing.remix.song.R;

public abstract class BasePopup<T extends BActivity> implements PopupWindow.OnDismissListener {
    /**
     * Shared by every popup of every activity; ActivityPopupMatcher and DismissAllPredicate test
     * entries of this list.
     */
    public static final List<BasePopup> popupList = new ArrayList<>();
    public T activity;
    public PopupWindow popupWindow;
    public FrameLayout container;
    /**
     * Set by the first show once the PopupWindow is configured; inflateContent does not change it.
     */
    public boolean inflated = false;

    public abstract int getLayoutId();

    public BasePopup(T activity, boolean inflateNow) {
        this.activity = activity;
        this.popupWindow = new PopupWindow(activity);
        this.container = new FrameLayout(activity);
        // With inflateNow false the container stays empty until inflateContent is called.
        if (inflateNow) {
            inflateContent();
        }
        synchronized (BasePopup.class) {
            // The contains check keeps one entry per instance.
            if (!popupList.contains(this)) {
                popupList.add(this);
            }
        }
    }

    public int getAnimationStyle() {
        return R.style.PopupAnim;
    }

    public Drawable getBackground() {
        return new ColorDrawable(0);
    }

    public int getGravity() {
        return Gravity.TOP | Gravity.START;
    }

    public int getHeight() {
        return -2;
    }

    public int[] getOffset(View view) {
        return new int[]{0, 0};
    }

    public int getWidth() {
        return -2;
    }

    public void onContentCreated(View view) {
    }

    /**
     * Called by PopupWindow when it closes; removes this popup from the list by identity, then
     * runs the subclass hook.
     */
    public final void onDismiss() {
        ViewUtils.removeIf(popupList, new ItemPredicate() {
            public boolean test(Object o) {
                return (BasePopup) o == BasePopup.this;
            }
        });
        onDismissed();
    }

    public void onDismissed() {
    }

    public void inflateContent() {
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        // Inflated against the container so its layout params apply, then added by hand because
        // attachToRoot is false.
        View inflate = layoutInflater.inflate(getLayoutId(), this.container, false);
        this.container.addView(inflate);
        onContentCreated(inflate);
    }

    public void show(View view) {
        // Window setup runs on the first show only; later shows only reposition the popup.
        if (!this.inflated) {
            this.inflated = true;
            this.popupWindow.setContentView(this.container);
            this.popupWindow.setWidth(getWidth());
            this.popupWindow.setHeight(getHeight());
            this.popupWindow.setFocusable(true);
            this.popupWindow.setOutsideTouchable(true);
            this.popupWindow.setBackgroundDrawable(getBackground());
            this.popupWindow.setAnimationStyle(getAnimationStyle());
            this.popupWindow.setOnDismissListener(this);
        }
        showAt(view);
    }

    public void showAt(View view) {
        int[] offset = getOffset(view);
        this.popupWindow.showAtLocation(view, getGravity(), offset[0], offset[1]);
    }
}
