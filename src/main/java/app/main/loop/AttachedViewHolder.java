/*
 * Adds a container and a child view to ActivityHolder. The child is either inflated from a layout
 * id or passed in directly. attachView moves the child into the container or only detaches it, and
 * isAttached checks whether the container is its current parent.
 */
package app.main.loop;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.prisario.mix.base.BaseActivity;

/* Holder: Keeps a view paired with the host activity and container. */
public class AttachedViewHolder<T extends BaseActivity> extends ActivityHolder<T> {
    public ViewGroup container;
    public View childView;

    public AttachedViewHolder(T activity, ViewGroup parent, int layoutId, boolean granted) {
        super(activity, granted);
        this.container = parent;
        // Inflated with the parent so it gets layout params, but not added to it; attachView adds
        // it.
        this.childView = activity.getLayoutInflater().inflate(layoutId, parent, false);
    }

    public AttachedViewHolder(T activity, ViewGroup host, View icon, boolean clear) {
        super(activity, clear);
        this.container = host;
        this.childView = icon;
    }

    public boolean isAttached() {
        return this.childView.getParent() == this.container;
    }

    public void attachView(boolean add, boolean removeAll) {
        View child = this.childView;
        ViewParent parent = child.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(child);
        }
        // removeAll clears every view in the container, not just the child.
        if (removeAll) {
            this.container.removeAllViews();
        } else {
            this.container.removeView(child);
        }
        // With add set to false, the call only detaches the child, leaving it without a parent.
        if (add) {
            this.container.addView(child);
        }
    }
}
