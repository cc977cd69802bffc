/*
 * Shows a gift-count badge that opens the gift screen when tapped and plays a scale animation when
 * its window becomes visible. While attached to a window it listens to the app-wall config and
 * refreshes the badge on each data change. The badge child is looked up only after inflation, so
 * refreshes before then do nothing.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.prisario.appwall.AppWallCountView;
import com.prisario.appwall.display.GiftActivity;

import app.appwall.AppWallConfig;
import app.base.appwall.data.DataObservable;

import mix.music.djing.remix.song.R;

public class AppWallView extends RelativeLayout implements View.OnClickListener, DataObservable.OnDataChangedListener {
    public final Animation scaleAnimation;
    public AppWallCountView countView;
    /**
     * Holds the last window visibility seen. It starts at GONE so that the first VISIBLE change
     * counts as a change and can animate.
     */
    public int visibility = View.GONE;
    /**
     * elapsedRealtime of the last animation start, used to skip shows that come within 500 ms of
     * it.
     */
    public long lastShowTime;

    public AppWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
        setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        // Refreshes the badge before registering, so it shows the current count instead of waiting
        // for the next change.
        onDataChanged();
        AppWallConfig.getInstance().addDataChangedListener(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Removes the view straight from the observable's listener collection, undoing the
        // registration made on attach so a detached view gets no updates.
        AppWallConfig.getInstance().dataObservable.listeners.remove(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        countView = (AppWallCountView) findViewById(R.id.main_gift_count);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (this.visibility != visibility) {
            this.visibility = visibility;
            // The animation starts only if it has never run or has finished, so a pulse already
            // running is not restarted.
            if (visibility == VISIBLE && (!scaleAnimation.hasStarted() || scaleAnimation.hasEnded())) {
                long now = SystemClock.elapsedRealtime();
                // For example, if the window is shown again 300 ms after the last start, nothing
                // happens; after 800 ms the view animates and the time is recorded.
                if (now - lastShowTime > 500) {
                    lastShowTime = now;
                    startAnimation(scaleAnimation);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        AppWallConfig.getInstance();
        GiftActivity.open(getContext(), 0);
    }

    @Override
    public void onDataChanged() {
        if (countView != null) {
            int count = AppWallConfig.getInstance().getGiftCount();
            // A zero or negative count hides the badge with INVISIBLE, which keeps its layout
            // space.
            if (count > 0) {
                countView.setText(String.valueOf(count));
                countView.setVisibility(VISIBLE);
            } else {
                countView.setVisibility(INVISIBLE);
            }
        }
    }
}
