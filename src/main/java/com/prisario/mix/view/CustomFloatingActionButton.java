/*
 * Floating action button that, when attached to a RecyclerView, hides whenever scrolling stops
 * with more content below, and at the bottom of the list schedules a hide three seconds later.
 * allowShow works as a switch: while it is false, hide and both attach methods return early, and
 * switching it off forces the button shown and disabled. Hides go through the base class's posted
 * runnables, and the delayed one is cancelled whenever visibility is set or hide runs again.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.libfloatingbutton.FloatingActionButton;

import app.ui.fab.FabOpenListener;

import mix.music.djing.remix.song.R;

public class CustomFloatingActionButton extends FloatingActionButton {
    public RecyclerView recyclerView;
    /**
     * Calls the overriding hide, so the delayed path still checks allowShow and the attached list.
     */
    public final Runnable hideRunnable2 = this::hide;
    public boolean allowShow = true;
    /**
     * Remembered so that re-attaching removes the previous wrapper listener instead of stacking
     * listeners.
     */
    private RecyclerView.OnScrollListener attachedScrollListener;

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void hide() {
        if (!allowShow) {//禁止显示，直接返回
            return;
        }
        // Cancels any pending delayed hide so only the current request remains.
        removeCallbacks(hideRunnable2);
        if (recyclerView != null) {
            // Clears queued show and hide runnables before posting, so only the latest request
            // runs. With no list attached, nothing is posted.
            removeCallbacks(hideRunnable);
            removeCallbacks(showRunnable);
            post(hideRunnable);
        }
    }

    @Override
    public void setShown(boolean shown) {
        removeCallbacks(hideRunnable2);
        super.setShown(shown);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (!allowShow) {//禁止显示，直接返回
            return;
        }
        if (this.recyclerView != null) {
            // Clears the single-listener slot as well, then removes the stored wrapper.
            this.recyclerView.setOnScrollListener(null);
            if (attachedScrollListener != null) {
                this.recyclerView.removeOnScrollListener(attachedScrollListener);
                attachedScrollListener = null;
            }
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // canScrollVertically(1) is true while there is content below the current
                        // position.
                        if (recyclerView.canScrollVertically(1)) {
                            hide();
                        } else {
                            postDelayed(hideRunnable2, 3000);
                        }
                    }
                }
            };
            // The base ScrollListener wraps scrollListener as its delegate, with defaultElevation
            // as scrollOffset. Only this wrapper is registered and remembered.
            FloatingActionButton.ScrollListener delegate = new FloatingActionButton.ScrollListener();
            delegate.listener = null;
            delegate.delegate = scrollListener;
            delegate.scrollOffset = defaultElevation;
            this.recyclerView.addOnScrollListener(delegate);
            attachedScrollListener = delegate;
            // Attaching requests a hide right away.
            hide();
        } else {
            // Passing null leaves the button shown with no list attached.
            setShown(true);
        }
    }

    /**
     * allowShow is assigned before acting, so the hide below does not return early. Turning the
     * switch off forces the button shown and disables it.
     */
    public void setAllowShown(boolean allowShown) {
        this.allowShow = allowShown;
        if (!allowShown) {
            setShown(true);
        } else if (recyclerView != null) {
            hide();
        }
        setEnabled(allowShown);
    }

    public void attachMenuToRecyclerView(RecyclerView recyclerView) {
        if (!allowShow) return;
        // The menu icon and the FabOpenListener click handler are set only while showing is
        // allowed.
        setImageResource(R.drawable.vector_menu_queue);
        attachToRecyclerView(recyclerView);
        setOnClickListener(new FabOpenListener(this));
    }

}
