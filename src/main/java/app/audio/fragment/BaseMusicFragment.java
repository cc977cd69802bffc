/*
 * Base for music fragments. Once the view is created, it posts an ActivityRunnable to the view, so
 * the activity's onPreCreate runs later on the UI thread, after the current callback returns.
 */
package app.audio.fragment;

import android.os.Bundle;
import android.view.View;

import app.dialog.BaseFragment;

import com.prisario.mix.base.BaseActivity;

public abstract class BaseMusicFragment<T extends BaseActivity> extends BaseFragment<T> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(new ActivityRunnable(this));
    }

    public void refreshSelection(FloatingButtonController controller) {
        controller.refresh();
    }
}
