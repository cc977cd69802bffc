/*
 * When run, calls onPreCreate on the fragment's activity, which must be a BaseActivity;
 * BaseMusicFragment posts it once its view is created.
 */
package app.audio.fragment;

import com.prisario.mix.base.BaseActivity;

public final class ActivityRunnable implements Runnable {
    public final BaseMusicFragment fragment;

    public ActivityRunnable(BaseMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ((BaseActivity) this.fragment.activity).onPreCreate();
    }
}
