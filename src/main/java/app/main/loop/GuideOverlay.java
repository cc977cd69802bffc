/*
 * Shows a guide overlay whose child views are laid out beside other views on screen.
 * positionRelativeTo converts a target view's window position into the overlay container's
 * coordinates and sets the child's FrameLayout margins. hideOtherChildren hides every child except
 * the close button. A click on the overlay does one of two things: while pendingShow is set, it
 * clears the flag and posts one AddMusicAlignTask; otherwise it calls attachView(false, false).
 */
package app.main.loop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.mix.activity.MainActivity;

import mix.music.djing.remix.song.R;

public class GuideOverlay extends AttachedViewHolder<MainActivity> implements View.OnClickListener {

    public boolean pendingShow;

    public GuideOverlay(MainActivity activity, ViewGroup parent) {
        super(activity, parent, R.layout.activity_main_guide_layout, true);
        childView.setOnClickListener(this);
    }

    /**
     * Only direct children are checked. INVISIBLE keeps their layout space, and a childView that
     * is not a ViewGroup is left as is.
     */
    public final void hideOtherChildren() {
        if (childView instanceof ViewGroup) {
            int childCount = ((ViewGroup) childView).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = ((ViewGroup) childView).getChildAt(i);
                if (childAt.getId() != R.id.close) {
                    childAt.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public final void positionRelativeTo(View child, View parent, int align, int marginX, int marginY) {
        int[] containerLocation = new int[2];
        container.getLocationInWindow(containerLocation);
        int[] parentLocation = new int[2];
        parent.getLocationInWindow(parentLocation);
        // Subtracting the container's origin turns window coordinates into margins relative to the
        // container.
        parentLocation[0] -= containerLocation[0];
        parentLocation[1] -= containerLocation[1];
        child.setVisibility(View.VISIBLE);
        // Align 3 places the child left of the target, 5 right, 48 above and 80 below, centred on
        // the other axis. For example, target x 200, target width 100, child width 40 and align 80
        // give left 230 + marginX. Any other value only makes the child visible.
        if (align == 3) {
            setMargins(child,
                    parentLocation[0] - child.getWidth() - marginX,
                    parentLocation[1] + parent.getHeight() / 2 - child.getHeight() / 2 + marginY);
        } else if (align == 5) {
            setMargins(child,
                    parentLocation[0] + parent.getWidth() + marginX,
                    parentLocation[1] + parent.getHeight() / 2 - child.getHeight() / 2 + marginY);
        } else if (align == 48) {
            setMargins(child,
                    parentLocation[0] + parent.getWidth() / 2 - child.getWidth() / 2 + marginX,
                    parentLocation[1] - child.getHeight() - marginY);
        } else if (align == 80) {
            setMargins(child,
                    parentLocation[0] + parent.getWidth() / 2 - child.getWidth() / 2 + marginX,
                    parentLocation[1] + parent.getHeight() + marginY);
        }
    }

    public final void setMargins(View view, int left, int top) {
        // The cast requires the view to sit in a FrameLayout; any other LayoutParams type throws
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (pendingShow) {
            pendingShow = false;
            childView.post(new AddMusicAlignTask(this));
        } else {
            attachView(false, false);
        }
    }

}
