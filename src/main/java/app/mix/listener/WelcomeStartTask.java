/*
 * Finishes the splash step: the intent passed in is redirected to HomeActivity and started from
 * the welcome activity, then AndroidUtil.end is called on the welcome activity.
 */
package app.mix.listener;

import android.content.Intent;

import com.prisario.mix.activity.HomeActivity;
import com.prisario.mix.activity.WelcomeActivity;
import com.prisario.mix.activity.WelcomeActivity.SplashTask;
import com.lb.library.AndroidUtil;

import app.mix.AppConstants;

public final class WelcomeStartTask implements Runnable {
    public final Intent intent;
    public final SplashTask welcomeTask;

    @Override
    public final void run() {
        SplashTask splashTask = this.welcomeTask;
        Intent WelcomeStartTask = this.intent;
        WelcomeActivity activity = splashTask.welcomeActivity;
        String[] appStrings = AppConstants.WHITELIST_DIRS;
        // The existing intent is reused, so its extras and flags carry over to HomeActivity.
        WelcomeStartTask.setClass(activity, HomeActivity.class);
        splashTask.welcomeActivity.startActivity(WelcomeStartTask);
        // Called after startActivity, so the home screen launch is already requested when the
        // welcome activity is ended.
        AndroidUtil.end(splashTask.welcomeActivity);
    }

    public WelcomeStartTask(SplashTask splashTask, Intent intent) {
        this.welcomeTask = splashTask;
        this.intent = intent;
    }
}
