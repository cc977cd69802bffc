package com.prisario.mix.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.audio.data.MusicEventListener;
import app.platform.StatusBarUtils;
import app.playlist.AudioDataManager;
import app.task.TaskQueue;
import app.util.AppUtils;
import app.util2.SettingsPreferences;
import app.util2.SystemUiHider;
import skin.ThemeSkin;
import theme.ThemeManager;

/**
 * Base of the mixer and library screens. The "requestLandscape" extra (or isLandscapeRequested)
 * locks the screen to landscape and, with isFullScreen, hides the system bars. While it exists the
 * screen hears the events posted to the library (onEvent) and its reloads (onMusicDataChanged).
 * Landscape screens apply the keep-screen-on and full-screen settings each time they resume.
 */
public class BaseDJMusicActivity extends BaseActivity implements MusicEventListener {
    public boolean landscapeRequested;
    public boolean isFullScreen;
    public boolean isLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        landscapeRequested = isLandscapeRequested();
        isFullScreen = isFullScreen();
        isLandscape = StatusBarUtils.isLandscape(getResources().getConfiguration());
        if (landscapeRequested) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        if (isFullScreen) {
            View decorView = getWindow().getDecorView();
            AppUtils.addSystemUiFlags(decorView, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            decorView.setOnSystemUiVisibilityChangeListener(new SystemUiHider(decorView));
        }
        if (contentView != null) {
            onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
            AudioDataManager.getInstance().listeners.add(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (landscapeRequested) {
            applyScreenSettings();
        }
    }

    /**
     * The mixer screens' window follows the settings: keep the screen on, and full screen lays the
     * content out into the display cutout (from Android 9).
     */
    public void applyScreenSettings() {
        SettingsPreferences settings = SettingsPreferences.getInstance();
        if (settings.getBoolean("key_keep_screen_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        AppUtils.setCutoutMode(this, settings.getBoolean("key_full_screen", false));
    }

    @Override
    protected void onDestroy() {
        AudioDataManager.getInstance().listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = landscape;
    }

    public boolean isLandscapeRequested() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra("requestLandscape", false);
    }

    public boolean isFullScreen() {
        return landscapeRequested;
    }

    public boolean isStatusBarHidden() {
        return isFullScreen;
    }

    public int getPageStyle() {
        return 0;
    }

    public int getPlayerIndex() {
        return -1;
    }

    @Override
    public int getLayoutId() {
        return getLayoutResId();
    }

    public int getLayoutResId() {
        return 0;
    }

    @Override
    public boolean onPreCreate(Bundle savedInstanceState) {
        return readIntentOptions(savedInstanceState);
    }

    /**
     * Reads the launch options before the content view is set; true finishes the activity.
     */
    public boolean readIntentOptions(Bundle savedInstanceState) {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view, savedInstanceState);
    }

    public void initViews(View view, Bundle savedInstanceState) {
    }

    public void loadDataAsync() {
        loadDataAsync(null);
    }

    public void executeTask(TaskQueue.NamedTask task, boolean replace) {
        runWhenReady(task, replace);
    }

    @Override
    public void onMusicEvent(Object event) {
        onEvent(event);
    }

    public void onEvent(Object event) {
    }

    @Override
    public void onMusicChanged() {
        onMusicDataChanged();
    }

    public void onMusicDataChanged() {
        reloadData();
    }

    public void reloadData() {
    }

    public void onThemeChanged(ThemeSkin themeSkin) {
    }

    public boolean applyThemeForTag(View view, ThemeSkin themeSkin, Object tag) {
        return false;
    }
}
