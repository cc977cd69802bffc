/*
 * Shows toasts from any thread by posting to the main handler when called off it, checks runtime
 * permissions, toggles view visibility and enabled state down a view tree, and maps values
 * linearly between two bounds. The toast methods all funnel into show(Context, int, String), which
 * is the only place a Toast is built. setEnabled and setChildrenEnabled call each other to walk a
 * view hierarchy depth first. clamp builds on inverseLerp, and the interpolate and mapRange
 * variants all return lerp's result.
 */
package app.platform;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.lib.util.permission.PermissionRequest;
import app.platform.thread.BackgroundExecutor;

/**
 * Toasts, runtime permission checks, small view-state helpers and the 0..1 interpolation helpers.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        // The string is resolved on the calling thread, and every resource toast is short.
        show(context, Toast.LENGTH_SHORT, context.getString(resId));
    }

    /** Callable from any thread: the library's background tasks report through it. */
    public static void show(Context context, int duration, String message) {
        // Off the main thread the same call is queued on the main handler; when it runs there this
        // check passes, so it is reposted only once.
        if (!BackgroundExecutor.isMainThread()) {
            MainHandler.getInstance().post(() -> show(context, duration, message));
            return;
        }
        // The application context is used, so the toast does not rely on the passed context, which
        // may be an activity, staying alive until it shows.
        Toast.makeText(context.getApplicationContext(), message, duration).show();
    }

    /**
     * showToast, showToastRes and showMessage only forward to show with the same arguments.
     */
    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, int duration, String message) {
        show(context, duration, message);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, int duration, String message) {
        show(context, duration, message);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array gives true; the first permission that is not granted ends the loop with
        // false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(PermissionRequest request) {
        request.request();
    }

    public static void setVisible(View view, boolean visible) {
        // Hiding uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setHidden(View view, boolean hidden) {
        setVisible(view, !hidden);
    }

    /**
     * Hides the view when checked (the settings screen's notification row once notifications are
     * on, the check-update row's select box).
     */
    public static void setChecked(View view, boolean checked) {
        setHidden(view, checked);
    }

    /**
     * Sets the view and its descendants; a view matched by skip is left as it is, with its
     * descendants.
     */
    public static void setEnabled(View view, boolean enabled, ItemPredicate<View> skip) {
        // The skip test comes before any change, so a skipped view and its whole subtree keep
        // their state; a null skip means nothing is skipped.
        if (skip != null && skip.test(view)) {
            return;
        }
        view.setEnabled(enabled);
        setChildrenEnabled(view, enabled, skip);
    }

    public static void setChildrenEnabled(View view, boolean enabled, ItemPredicate<View> skip) {
        // Only a ViewGroup has children; each child goes back through setEnabled so the skip test
        // applies at every level.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled, skip);
            }
        }
    }

    public static float lerp(float from, float to, float fraction) {
        // For example, lerp(10, 20, 0.25f) gives 10 + 10 * 0.25 = 12.5; fractions outside 0..1
        // extend past the bounds.
        return from + (to - from) * fraction;
    }

    public static float inverseLerp(float from, float to, float value) {
        // For example, inverseLerp(10, 20, 15) gives 5 / 10 = 0.5; with from equal to to the float
        // division gives infinity, or NaN when value is also equal.
        return (value - from) / (to - from);
    }

    public static float interpolate(float from, float to, float fraction) {
        return lerp(from, to, fraction);
    }

    public static float interpolateRange(float from, float to, float fraction) {
        return lerp(from, to, fraction);
    }

    public static float mapRange(float from, float to, float fraction) {
        return lerp(from, to, fraction);
    }

    /**
     * The value's place between from and to as a fraction, kept within 0..1.
     */
    public static float clamp(float from, float to, float value) {
        // For example, clamp(10, 20, 25) gets 1.5 from inverseLerp and returns 1, while clamp(10,
        // 20, 5) gets -0.5 and returns 0.
        return Math.max(0f, Math.min(1f, inverseLerp(from, to, value)));
    }
}
