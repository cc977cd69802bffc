/*
 * Re-applies sticky immersive fullscreen to its view whenever the system reports that the
 * fullscreen flag has been cleared.
 */
package app.util2;

import android.view.View;

/**
 * 系统UI帮助类
 */
public class SystemUiHider implements View.OnSystemUiVisibilityChangeListener {

    public final View view;

    public SystemUiHider(View view) {
        this.view = view;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // 状态栏重新显示时, 再次进入沉浸式全屏
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // The LAYOUT flags keep content laid out as if the bars were hidden, so it does not
            // jump when they reappear.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
