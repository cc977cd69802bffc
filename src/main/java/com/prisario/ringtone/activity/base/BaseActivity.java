/*
 * Sets up a ringtone screen on top of BActivity. After the base onCreate it colours the status bar
 * from the current skin and registers with PlaylistManager, and onDestroy unregisters it. Its
 * hooks form chains of aliases: each calls the next, and the last does nothing or returns a
 * default. Launch arguments pass through beforeInitView, onReadArguments, initData and
 * parseIntentExtras. Loading passes through loadData, loadAudioFromDb and onQueryAudios, and
 * results through onDataLoaded, onAudioRefresh and onAudiosCallback.
 */
package com.prisario.ringtone.activity.base;

import android.os.Bundle;
import android.view.View;

import com.prisario.base.activity.BActivity;

import app.audio.clip.PlaylistManager;
import app.platform.StatusBarUtils;
import app.ringtone.dialog.EventDialogListener;
import ui.skin.SkinApplier;
import ui.skin.SkinStyle;

/**
 * Base of the ringtone screens. It receives the playlist events (onEvent, onRefresh) while it
 * exists. The subclasses name the argument, view and load hooks in several ways; each name
 * hands on to the next, so overriding any one of them takes effect.
 */
public class BaseActivity extends BActivity implements EventDialogListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no content view the screen skips the skin styling and is never added to the
        // playlist listeners, so it gets no playlist events.
        if (contentView == null) {
            return;
        }
        SkinStyle style = SkinApplier.getInstance().getStyle();
        StatusBarUtils.setStatusBarStyle(this, style.isLightStyle());
        // The default colour of 0 is fully transparent; a subclass returns its own colour from
        // getStatusBarColor.
        getWindow().setStatusBarColor(getStatusBarColor(style));
        onStatusBarStyleChanged(style.isDarkTheme());
        PlaylistManager.getInstance().listeners.add(this);
    }

    @Override
    protected void onDestroy() {
        PlaylistManager.getInstance().listeners.remove(this);
        super.onDestroy();
    }

    public int getStatusBarColor(SkinStyle skinStyle) {
        return 0;
    }

    public void onStatusBarStyleChanged(boolean isNightMode) {
    }

    @Override
    public boolean beforeInitView(Bundle savedInstanceState) {
        return onReadArguments(savedInstanceState);
    }

    /**
     * Reads the launch arguments before the content view is set; true finishes the activity.
     */
    public boolean onReadArguments(Bundle savedInstanceState) {
        return initData(savedInstanceState);
    }

    public boolean initData(Bundle savedInstanceState) {
        return parseIntentExtras(savedInstanceState);
    }

    /**
     * Returning false lets the screen go on to build its views, and by default nothing is read.
     */
    public boolean parseIntentExtras(Bundle savedInstanceState) {
        return false;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        onViewCreated(view, savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view, savedInstanceState);
    }

    public void initViews(View view, Bundle savedInstanceState) {
    }

    /**
     * refreshData, queryAudios and updateAudioInfoFromDb behave alike: each asks BActivity to load
     * with a null parameter.
     */
    public void refreshData() {
        loadDataAsync(null);
    }

    public void queryAudios() {
        loadDataAsync(null);
    }

    public void updateAudioInfoFromDb() {
        loadDataAsync(null);
    }

    @Override
    public Object loadData(Object param) {
        return loadAudioFromDb(param);
    }

    public Object loadAudioFromDb(Object param) {
        return onQueryAudios(param);
    }

    public Object onQueryAudios(Object param) {
        return null;
    }

    @Override
    public void onDataLoaded(Object param, Object data) {
        onAudioRefresh(param, data);
    }

    public void onAudioRefresh(Object param, Object data) {
        onAudiosCallback(param, data);
    }

    public void onAudiosCallback(Object param, Object data) {
    }

    @Override
    public void onEvent(Object event) {
    }

    @Override
    public void onRefresh() {
    }
}
