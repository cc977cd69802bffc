/*
 * Switches a RecyclerView between its content and an empty-state view inflated on demand from a
 * ViewStub. The parent's loading progress bar appears only if loading lasts longer than one
 * second. The empty view's button is set up once, at inflation, from showButton and
 * buttonClickListener, so both must be set before the first showEmptyView. Visibility swaps are
 * posted to the RecyclerView, so they run later, in the order the calls were made.
 */
package app.ui.state;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.graphics.drawable.DrawableCompat;

import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

public class EmptyStateHelper {

    public RecyclerView recyclerView;
    public View emptyView;
    public ViewStub viewStub;

    public ProgressBar progressBar;

    public View.OnClickListener buttonClickListener;

    public boolean showButton;

    public EmptyStateHelper(RecyclerView recyclerView, ViewStub viewStub) {
        this.recyclerView = recyclerView;
        this.viewStub = viewStub;

        // The progress bar is looked up among the views of the RecyclerView's parent. With no
        // parent, progressBar stays null and setLoading does nothing.
        View viewGroup = (View) recyclerView.getParent();
        if (viewGroup != null) {
            progressBar = viewGroup.findViewById(R.id.loading_progress_bar);
            if (progressBar != null) {
                Drawable drawable = progressBar.getIndeterminateDrawable();
                if (drawable != null) {
                    DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(-1));
                }
            }
        }
    }

    public void showEmptyView() {
        if (emptyView == null) {
            // A ViewStub inflates only once, so the inflated view is kept and reused on later
            // calls. The inflated layout must contain R.id.empty_button.
            emptyView = viewStub.inflate();
            TextView emptyButton = emptyView.findViewById(R.id.empty_button);
            if (showButton) {
                emptyButton.setVisibility(View.VISIBLE);
                emptyButton.setBackground(ViewUtils.createRoundedDrawable(ViewUtils.dpToPx(
                        emptyButton.getContext(), 2F), ViewUtils.dpToPx(emptyButton.getContext(), 1F),
                        Color.WHITE, 0x26FFFFFF));
                if (buttonClickListener != null) {
                    emptyButton.setOnClickListener(buttonClickListener);
                }
            } else {
                emptyButton.setVisibility(View.GONE);
            }
        }
        // Both show and hide post their swaps, and posted runnables run in order, so a hide called
        // right after a show still wins.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void setLoading(boolean loading) {
        if (progressBar != null) {
            // Clearing any pending show first means each setLoading(true) restarts the one-second
            // delay and setLoading(false) cancels it. For example, true at 0 ms and then false at
            // 600 ms never shows the bar.
            progressBar.removeCallbacks(showProgressRunnable);
            if (loading) {
                progressBar.postDelayed(showProgressRunnable, 1000);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };
}
