/*
 * Small helpers that start an activity by class through an explicit intent from the given context,
 * and that finish an activity.
 */
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts and ends the app's screens.
 */
public final class AndroidUtil {

    public static void start(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }

    public static void end(Activity activity) {
        activity.finish();
    }
}
