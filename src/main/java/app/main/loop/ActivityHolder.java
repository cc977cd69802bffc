/*
 * Pairs an activity with a shown flag; the constructor sets both.
 */
package app.main.loop;

import com.prisario.mix.base.BaseActivity;

public class ActivityHolder<T extends BaseActivity> {
    public T activity;
    public boolean shown;

    public ActivityHolder(T activity, boolean shown) {
        this.activity = activity;
        this.shown = shown;
    }
}
