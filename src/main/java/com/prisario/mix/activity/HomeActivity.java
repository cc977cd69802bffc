/*
 * Runs the home screen: feature cards launch the app's tools, most of them after an interstitial
 * and only once privacy is accepted. On a fresh start, stored counters in UpdateManager's
 * preferences and the app's last install-update time decide whether an update check runs; then, on
 * Android 13 and later, notification permission is requested with code 12308 before the consent
 * check. That code ties together onPermissionResult, showPermissionRationale and onActivityResult,
 * and each path ends in the consent check when permission is granted. Back at the root shows an
 * exit interstitial whose close callback resets the player and finishes every tracked activity.
 */
package com.prisario.mix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mix.base.BaseActivity;
import com.lb.library.AndroidUtil;

import lib.kit.ads.AdManager;
import app.core.ad.interstitial.InterstitialState;
import app.core.ad.params.InterstitialAdParams;
import app.util.AppUtils;
import app.player.PlayerManager;
import app.mix.listener.HomeBeatMusicStarter;
import app.mix.listener.HomeRingtoneRecordTask;
import app.mix.listener.HomeRingtoneSelectTask;
import app.mix.listener.HomeRingtoneTask;
import app.core.update.UpdateDialogListener;
import app.core.update.UpdateInfo;
import app.update.UpdateManager;
import privacy.ViewUtils;
import app.platform.ActivityTracker;
import app.platform.Logger;
import app.platform.StatusBarUtils;
import app.platform.TimeFormatter;
import app.platform.ToastUtils;
import app.platform.dialog.AlertDialogUtil;
import app.lib.util.permission.PermissionDialog;
import app.lib.util.permission.PermissionRequest;
import app.lib.util.permission.helper.PermissionHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import mix.music.djing.remix.song.R;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    public static final String[] NOTIFICATION_PERMISSIONS = {"android.permission.POST_NOTIFICATIONS"};

    /**
     * Set just before asking, so this instance never asks twice; recreation is already excluded by
     * the savedInstanceState check.
     */
    public boolean notificationPermissionRequested;

    @Override
    public void initView(View root, Bundle savedInstanceState) {
        StatusBarUtils.initStatusBar(root.findViewById(R.id.status_bar_space));
        // The background follows the current orientation, chosen once per creation.
        root.setBackgroundResource(StatusBarUtils.isLandscape(getResources().getConfiguration()) ? R.drawable.home_bg_land : R.drawable.home_bg);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.menu_fragment_home);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Settings open only after privacy acceptance, but the item is reported as handled
                // either way.
                if (item.getItemId() == R.id.menu_settings) {
                    if (ViewUtils.isPrivacyAccepted()) {
                        startActivity(new Intent(HomeActivity.this, SettingActivity.class));
                    }
                    return true;
                }
                return false;
            }
        });
        root.findViewById(R.id.card_dj_mixer).setOnClickListener(this);
        root.findViewById(R.id.card_beat_music).setOnClickListener(this);
        root.findViewById(R.id.card_ringtone_cutter).setOnClickListener(this);
        root.findViewById(R.id.card_audio_mixer).setOnClickListener(this);
        root.findViewById(R.id.card_audio_merge).setOnClickListener(this);
        root.findViewById(R.id.card_my_creation).setOnClickListener(this);
        UpdateManager updateManager = UpdateManager.getInstance();
        // Set on every initView, recreation included, before any check runs.
        updateManager.homeCheckCalled = true;
        // Update logic runs only on a fresh launch while the update manager is not disabled.
        if (savedInstanceState == null && !updateManager.isDisabled()) {
            SharedPreferences preferences = updateManager.preferences.get();
            int openCount;
            // Missing preferences count as one open, which already passes the threshold below.
            if (preferences == null) {
                openCount = 1;
            } else {
                openCount = preferences.getInt("KEY_OPEN_COUNT", 1);
            }
            if (Logger.enabled) {
                Log.i("UpdateManager", "checkUpdateInMainActivity activityOpenCount:" + openCount);
            }
            // A stored count below 1 is raised by one and the check is skipped for this launch.
            // Example: stored 0 becomes 1, and the next launch reads 1 and goes on to the check.
            // Counts of 1 or more are no longer incremented here.
            if (openCount < 1) {
                updateManager.preferences.putInt("KEY_OPEN_COUNT", openCount + 1);
            } else {
                UpdateInfo info = new UpdateInfo();
                try {
                    // If the lookup fails, versionName stays null and lastUpdateTime stays 0,
                    // which fails the age condition below, so no check runs.
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 16384);
                    info.versionName = packageInfo.versionName;
                    info.lastUpdateTime = packageInfo.lastUpdateTime;
                } catch (Exception e) {
                    Logger.error("VersionInfo", e);
                }
                long currentTimeMillis = System.currentTimeMillis();
                if (Logger.enabled) {
                    Log.i("UpdateManager", "checkUpdateInMainActivity activityOpenCount:" + info);
                    Log.i("UpdateManager", "checkUpdateInMainActivity nowTime:" + TimeFormatter.formatDate(currentTimeMillis, null));
                }
                long lastUpdateTime = info.lastUpdateTime;
                // 5184000000 ms = 60 days
                if (lastUpdateTime > 0L && info.versionName != null && currentTimeMillis - lastUpdateTime > 5184000000L) {
                    SharedPreferences versionPreferences = updateManager.preferences.get();
                    String lastVersion = versionPreferences != null ? versionPreferences.getString("KEY_LAST_VERSION", "") : "";
                    // Whole 60-day periods since the last update, by integer division: 130 days
                    // gives 2. The condition above guarantees at least 1.
                    int twoMonthMultiple = (int) ((currentTimeMillis - info.lastUpdateTime) / 5184000000L);
                    // A version name that differs from the stored one (empty when none was stored)
                    // writes the new version and the current period count in one call.
                    if (!info.versionName.equals(lastVersion)) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("KEY_LAST_VERSION", info.versionName);
                        map.put("KEY_LAST_TWO_MONTH_MULTIPLE", twoMonthMultiple);
                        updateManager.preferences.putAll(map, "KEY_DIALOG_COUNT");
                    }
                    SharedPreferences multiplePreferences = updateManager.preferences.get();
                    int lastTwoMonthMultiple;
                    // A missing stored value defaults to the current count, so it counts as
                    // unchanged.
                    if (multiplePreferences == null) {
                        lastTwoMonthMultiple = twoMonthMultiple;
                    } else {
                        lastTwoMonthMultiple = multiplePreferences.getInt("KEY_LAST_TWO_MONTH_MULTIPLE", twoMonthMultiple);
                    }
                    if (Logger.enabled) {
                        Log.i("UpdateManager",
                                "checkUpdateInMainActivity twoMonthMultiple:" + twoMonthMultiple + " lastTwoMonthMultiple:" + lastTwoMonthMultiple);
                    }
                    // Crossing into a new 60-day period stores the new count, with the dialog
                    // count key passed along as in the version branch.
                    if (lastTwoMonthMultiple != twoMonthMultiple) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("KEY_LAST_TWO_MONTH_MULTIPLE", twoMonthMultiple);
                        updateManager.preferences.putAll(map, "KEY_DIALOG_COUNT");
                    }
                    SharedPreferences dialogPreferences = updateManager.preferences.get();
                    int dialogOpenCount;
                    if (dialogPreferences == null) {
                        dialogOpenCount = 0;
                    } else {
                        dialogOpenCount = dialogPreferences.getInt("KEY_DIALOG_COUNT", 0);
                    }
                    if (Logger.enabled) {
                        Log.i("UpdateManager", "checkUpdateInMainActivity dialogOpenCount:" + dialogOpenCount);
                    }
                    // The check runs only while the stored dialog count is 0 or 1. The manager is
                    // added as a lifecycle listener and given this activity before the check
                    // starts.
                    if (dialogOpenCount < 2) {
                        ActivityTracker.getInstance().lifecycleListeners.add(updateManager);
                        updateManager.activity = this;
                        updateManager.checker.check(new UpdateDialogListener(updateManager));
                    }
                }
            }
        }
        if (savedInstanceState == null) {
            // Only on Android 13 and later, only once per fresh launch, and only when not yet
            // granted. The return skips the consent check here; it runs later from
            // onPermissionResult or onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !notificationPermissionRequested && !ToastUtils.hasPermissions(this, NOTIFICATION_PERMISSIONS)) {
                notificationPermissionRequested = true;
                // The notification message is set first, so the null checks only fill the title
                // and button texts.
                AlertDialogUtil.AlertDialogBuilder builder = AppUtils.buildImageConfig(this);
                builder.message = getString(R.string.permission_notification_ask);
                PermissionHelper helper = PermissionHelper.of(this);
                if (builder.title == null) {
                    builder.title = helper.getContext().getString(com.prisario.audio.R.string.permission_title);
                }
                if (builder.message == null) {
                    builder.message = helper.getContext().getString(com.prisario.audio.R.string.permission_storage_ask);
                }
                if (builder.positiveText == null) {
                    builder.positiveText = helper.getContext().getString(android.R.string.ok);
                }
                if (builder.negativeText == null) {
                    builder.negativeText = helper.getContext().getString(android.R.string.cancel);
                }
                builder.cancelable = false;
                builder.cancelOnTouchOutside = false;
                ToastUtils.requestPermissions(new PermissionRequest(helper, NOTIFICATION_PERMISSIONS, 12308, builder, null));
                return;
            }
            AppUtils.checkConsent(this);
        }
    }

    @Override
    public void showPermissionRationale(final int requestCode, List<String> permissions) {
        // Only the notification request code gets a rationale; other codes are ignored.
        if (requestCode == 12308) {
            AlertDialogUtil.AlertDialogBuilder builder = AppUtils.buildImageConfig(this);
            builder.message = getString(R.string.permission_notification_ask_again);
            if (TextUtils.isEmpty(builder.title)) {
                builder.title = this.getString(com.prisario.audio.R.string.permission_title);
            }
            if (TextUtils.isEmpty(builder.message)) {
                builder.message = this.getString(com.prisario.audio.R.string.permission_storage_ask_again);
            }
            if (TextUtils.isEmpty(builder.positiveText)) {
                builder.positiveText = this.getString(com.prisario.audio.R.string.permission_open);
            }
            if (TextUtils.isEmpty(builder.negativeText)) {
                builder.negativeText = this.getString(android.R.string.cancel);
            }
            builder.cancelable = false;
            builder.cancelOnTouchOutside = false;
            // Here requestCode is always 12308, so the 16061 fallback is never taken.
            PermissionDialog dialog = new PermissionDialog(this, builder, requestCode > 0 ? requestCode : 16061, 0, null);
            dialog.show();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With 12308, the dispatcher is refreshed only if permission is now granted, but the
        // consent check runs either way.
        if (requestCode == 12308) {
            if (ToastUtils.hasPermissions(this, NOTIFICATION_PERMISSIONS)) {
                PlayerManager.getInstance().dispatcher.refresh();
            }
            AppUtils.checkConsent(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments on the back stack are popped normally; only an empty stack leads to the exit
        // flow.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            Runnable exitAction = new Runnable() {
                @Override
                public void run() {
                    // Runs when the exit ad closes. The tracker's list is copied under its own
                    // lock so that activities finishing, and possibly deregistering, do not change
                    // the list being walked. A failing finish is logged and the loop carries on.
                    PlayerManager.getInstance().reset();
                    ActivityTracker tracker = ActivityTracker.getInstance();
                    LinkedList activities;
                    synchronized (tracker.activities) {
                        activities = new LinkedList<>(tracker.activities);
                    }
                    while (!activities.isEmpty()) {
                        Activity activity = (Activity) activities.remove(0);
                        if (activity != null) {
                            try {
                                activity.finish();
                            } catch (Exception e) {
                                Logger.error("ActivityLifecycle", e);
                            }
                        }
                    }
                    if (tracker.debug) {
                        Log.d("ActivityLifecycle", "finishAllActivities");
                    }
                }
            };
            AdManager adManager = AdManager.getInstance();
            InterstitialAdParams params = new InterstitialAdParams(this);
            // Loading display and the count and interval checks are turned off, so the exit
            // interstitial is attempted on every root back press.
            params.showLoading = false;
            params.checkCount = false;
            params.checkInterval = false;
            params.onClosed = exitAction;
            adManager.showInterstitial("ADMOB_INTERSTITIAL_EXIT", params);
            Objects.requireNonNull(AdManager.getInstance());
            // The shared showing flag is cleared right after the exit ad is requested.
            InterstitialState.showing = false;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // After the normal launch, only explicit intents that name a component go on to the class
        // lookup; any lookup failure is swallowed.
        super.startActivityForResult(intent, requestCode, options);
        ComponentName componentName = intent.getComponent();
        if (null != componentName) {
            // 获取要启动的Activity 类名
            String activityName = componentName.getClassName();
            try {
                Class<?> cls = Class.forName(activityName);
                if (BaseActivity.class.isAssignableFrom(cls)) {
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onPermissionResult(int requestCode, List<String> permissions) {
        if (requestCode == 12308) {
            if (ToastUtils.hasPermissions(this, NOTIFICATION_PERMISSIONS)) {
                PlayerManager.getInstance().dispatcher.refresh();
                AppUtils.checkConsent(this);
            } else {
                showPermissionRationale(requestCode, permissions);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void onClick(View v) {
        // The DJ mixer and my-creation cards start their activities directly, so runnable stays
        // null for them, as it does whenever privacy is not accepted; in those cases no
        // interstitial is shown.
        Runnable runnable = null;
        switch (v.getId()) {
            case R.id.card_dj_mixer:
                if (ViewUtils.isPrivacyAccepted()) {
                    AndroidUtil.start(this, MainActivity.class);
                }
                break;
            case R.id.card_my_creation:
                if (ViewUtils.isPrivacyAccepted()) {
                    AndroidUtil.start(this, MyCreationActivity.class);
                }
                break;
            case R.id.card_ringtone_cutter:
                if (ViewUtils.isPrivacyAccepted()) {
                    runnable = new HomeRingtoneSelectTask(HomeActivity.this);
                }
                break;
            case R.id.card_audio_mixer:
                if (ViewUtils.isPrivacyAccepted()) {
                    runnable = new HomeRingtoneRecordTask(HomeActivity.this);
                }
                break;
            case R.id.card_audio_merge:
                if (ViewUtils.isPrivacyAccepted()) {
                    runnable = new HomeRingtoneTask(HomeActivity.this);
                }
                break;
            case R.id.card_beat_music:
                if (ViewUtils.isPrivacyAccepted()) {
                    runnable = new HomeBeatMusicStarter(HomeActivity.this);
                }
                break;
        }
        if (runnable != null) {
            AppUtils.showInterstitialAd(this, runnable);
        }
    }
}
