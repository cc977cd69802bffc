package com.prisario.base.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.BackgroundTask;
import app.dialog.BaseFragment;
import app.language.LanguageHelper;
import app.platform.ActivityTracker;
import app.platform.StatusBarUtils;
import app.platform.thread.BackgroundExecutor;
import app.task.TagPredicate;
import app.task.TaskQueue;
import app.util2.SettingsPreferences;
import privacy.ViewUtils;

/**
 * Root of every screen. onCreate runs beforeInitView (true finishes the activity), inflates
 * getLayoutId into contentView and hands it to initView. Tasks given to runWhenReady while paused
 * wait for the next onResume.
 */
public class BActivity extends AppCompatActivity {
    public View contentView;
    public boolean landscape;
    public boolean paused;
    public final TaskQueue taskQueue = new TaskQueue();

    public int getLayoutId() {
        return 0;
    }

    public boolean beforeInitView(Bundle savedInstanceState) {
        return false;
    }

    public void initView(View view, Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.getInstance().register(this, null);
        LanguageHelper.languageSetting = SettingsPreferences.getInstance();
        LanguageHelper.onActivityCreated(this);
        landscape = StatusBarUtils.isLandscape(getResources().getConfiguration());
        if (beforeInitView(savedInstanceState)) {
            finish();
            return;
        }
        contentView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(contentView);
        initView(contentView, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        landscape = StatusBarUtils.isLandscape(newConfig);
    }

    public boolean isLandscape() {
        return landscape;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        taskQueue.runAll();
        LanguageHelper.onActivityResumed(this);
    }

    @Override
    protected void onDestroy() {
        LanguageHelper.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * Runs the task now unless paused; otherwise queues it for onResume. With replace, queued
     * tasks of the same name are dropped first.
     */
    public void runWhenReady(final TaskQueue.NamedTask task, final boolean replace) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> runWhenReady(task, replace));
        } else if (!paused) {
            task.run();
        } else {
            if (replace) {
                ViewUtils.removeIf(taskQueue.queue, new TagPredicate(taskQueue, task.name));
            }
            taskQueue.queue.add(task);
        }
    }

    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
    }

    /**
     * loadData runs on a background thread and its result reaches onDataLoaded on the UI thread.
     */
    public void loadDataAsync(Object param) {
        BackgroundExecutor.get().execute(new BackgroundTask(this, param));
    }

    public Object loadData(Object param) {
        return null;
    }

    public void onDataLoaded(Object param, Object data) {
    }
}
