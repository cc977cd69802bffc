/*
 * Makes a popup panel's view visible and places it just above an anchor view, centered on it
 * horizontally. Both window positions are first made relative to the panel's container, and the
 * result is written as FrameLayout margins.
 */
package app.main.loop;

import android.view.View;
import android.widget.FrameLayout;

/* Task: Shows the panel view and places it centered above the anchor view. */
public final class AnchorPositionTask implements Runnable {
    public final PopupTextPanel target;
    public final View anchorView;

    public AnchorPositionTask(PopupTextPanel panel, View view) {
        this.target = panel;
        this.anchorView = view;
    }

    @Override
    public void run() {
        PopupTextPanel panel = target;
        View anchor = anchorView;
        panel.childView.setVisibility(View.VISIBLE);
        View holder = panel.childView;
        int offset = panel.padding;
        int[] rootOffset = new int[2];
        panel.container.getLocationInWindow(rootOffset);
        int[] anchorLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        // Subtracting the container's window origin gives the anchor's position inside the
        // container, which the margins are measured from.
        anchorLocation[0] -= rootOffset[0];
        anchorLocation[1] -= rootOffset[1];
        // For example, an anchor at x 100 that is 60 wide, with a holder 40 wide, gives 100 + 30 -
        // 20 = 110.
        int targetX =
                0
                        + anchorLocation[0]
                        + anchor.getWidth() / 2
                        - holder.getWidth() / 2;
        // For example, an anchor top of 300, a holder 50 high and a padding of 8 give 242, so the
        // holder's bottom sits the padding above the anchor.
        int targetY =
                anchorLocation[1]
                        - holder.getHeight()
                        - offset;
        boolean changed = false;
        // The cast requires the holder's parent to be a FrameLayout.
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams)
                        holder.getLayoutParams();
        if (params.leftMargin != targetX) {
            params.leftMargin = targetX;
            changed = true;
        }
        if (params.topMargin != targetY) {
            params.topMargin = targetY;
            changed = true;
        }
        // The params are set again only when a margin changed, so an unchanged position does not
        // request a new layout.
        if (changed) {
            holder.setLayoutParams(params);
        }
    }
}
