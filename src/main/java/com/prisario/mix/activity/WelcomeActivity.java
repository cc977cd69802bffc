/*
 * A splash screen that gates app startup on media or storage read permission, then sets up global
 * app-wall and ad state once and hands control to a startup task. onViewCreated either asks for
 * the permissions or calls initApp. The permission callbacks and onActivityResult re-check and
 * call initApp once permission is held. The request, the denial dialog and onActivityResult all
 * share request code 12306. The runnable given to LottieAnimationController either forwards the
 * launch intent to a target class or shows the main interstitial. ActivityTracker's enabled flag
 * is shared state: initApp sets it at the end, and later calls skip setup and only call
 * startWhenReady.
 */
package com.prisario.mix.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;
import com.prisario.mix.base.BaseActivity;
import com.lb.library.AndroidUtil;

import app.platform.ActivityTracker;
import lib.base.core.DebugConfig;
import app.platform.DeviceState;
import app.platform.StatusBarUtils;
import app.platform.ToastUtils;
import app.platform.dialog.AlertDialogUtil;
import app.lib.util.permission.PermissionDialog;
import app.lib.util.permission.PermissionRequest;
import app.lib.util.permission.helper.PermissionHelper;
import lib.kit.ads.AdConfig;
import lib.kit.ads.AdInitListener;
import lib.kit.ads.AdLogger;
import lib.kit.ads.AdManager;
import lib.kit.ads.lifecycle.AdActivityCallbacks;
import lib.kit.ads.request.InterstitialRequest;
import lib.kit.ads.util.DeviceUtils;
import lib.kit.appwall.AppWallManager;
import lib.kit.appwall.AppWallSettings;
import lib.kit.appwall.cache.AppWallCache;
import lib.kit.appwall.source.AppWallDataSource;
import lib.kit.appwall.source.AppWallEventListener;
import lib.kit.appwall.source.gift.GiftLoadHelper;
import lib.kit.appwall.source.gift.GiftLoadThread;
import lib.kit.debug.DebugInfoManager;
import lib.kit.debug.info.AdDebugInfo;
import lib.kit.debug.info.AdIdDebugInfo;
import lib.kit.debug.info.AppWallDebugInfo;
import lib.kit.debug.info.DebugInfoHolder;
import app.playlist.AudioDataManager;
import app.util2.LottieAnimationController;
import app.mix.listener.StartupTask;
import app.mix.listener.WelcomeStartTask;
import app.util.AppUtils;
import privacy.ViewUtils;

import java.util.List;
import java.util.Map;

import mix.music.djing.remix.song.R;

public class WelcomeActivity extends BaseActivity {
    /**
     * Created in onViewCreated only when this activity is the task root, so it stays null if the
     * activity finishes early; onDestroy checks for that.
     */
    public LottieAnimationController splashTask;
    /**
     * Filled once by the static initializer below and used for every permission check and for the
     * denial count in onPermissionsResult.
     */
    public static String[] requiredPermissions;

    /**
     * Runnable base that captures the enclosing activity; the anonymous subclass in onViewCreated
     * is both the controller's callback and the owner passed to WelcomeStartTask.
     */
    public abstract class SplashTask implements Runnable {
        public final WelcomeActivity welcomeActivity = WelcomeActivity.this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    static {
        // Below API 33 two storage permissions are required; from API 33 only READ_MEDIA_AUDIO, so
        // the array length is 2 or 1 depending on the device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            requiredPermissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else {
            requiredPermissions = new String[]{
                    Manifest.permission.READ_MEDIA_AUDIO
            };
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AppUtils.addSystemUiFlags(getWindow().getDecorView(), View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        AppUtils.addSystemUiFlags(getWindow().getDecorView(), View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // When another activity sits below this one in its task, the splash closes at once, and no
        // animation, permission prompt or initApp runs.
        if (!this.isTaskRoot()) {
            finish();
            return;
        }
        LottieAnimationView lottieAnimationView = findViewById(R.id.lottie_animation_view);
        splashTask = new LottieAnimationController(
                lottieAnimationView,
                new SplashTask() {
                    @Override
                    public void run() {
                        // Works on a copy of the launch intent, so its extras travel on to
                        // whichever activity is started next.
                        Intent intent = StatusBarUtils.copyIntent(getIntent());
                        String className = intent.getStringExtra("KEY_TARGET_CLASS_NAME");
                        // A KEY_TARGET_CLASS_NAME extra sends the same intent straight to that
                        // class and ends the splash without showing an ad.
                        if (className != null) {
                            intent.setClassName(WelcomeActivity.this, className);
                            startActivity(intent);
                            AndroidUtil.end(WelcomeActivity.this);
                            return;
                        }
                        // showAd
                        WelcomeActivity activity = WelcomeActivity.this;
                        // Passes the SplashTask itself and the copied intent to WelcomeStartTask,
                        // which is then set as the interstitial's listener.
                        WelcomeStartTask startTask = new WelcomeStartTask(this, intent);
                        AdManager adManager = AdManager.getInstance();
                        InterstitialRequest request = new InterstitialRequest(activity);
                        // forceShow is set on the request for the main interstitial placement
                        // before showAd is called.
                        request.forceShow = true;
                        request.listener = startTask;
                        adManager.showAd("ADMOB_INTERSTITIAL_MAIN", request);
                    }
                }
        );
        // The running flag is set before the controller is added as a listener on the animation
        // view.
        splashTask.animationRunning = true;
        // Registers the controller directly with the animation's listener set
        lottieAnimationView.addAnimatorListener(splashTask);

        // With every required permission already held, startup goes straight to initApp; otherwise
        // a dialog-backed request with code 12306 is issued and startup waits for the callbacks
        // below.
        if (!ToastUtils.hasPermissions(this, requiredPermissions)) {
            PermissionHelper provider = PermissionHelper.of(this);
            AlertDialogUtil.AlertDialogBuilder builder = AppUtils.buildImageConfig(this);
            // Only null fields get defaults, so a field that buildImageConfig already set is kept,
            // even an empty string.
            if (builder.title == null) {
                builder.title = provider.getContext().getString(com.prisario.audio.R.string.permission_title);
            }
            if (builder.message == null) {
                builder.message = provider.getContext().getString(com.prisario.audio.R.string.permission_storage_ask);
            }
            if (builder.positiveText == null) {
                builder.positiveText = provider.getContext().getString(android.R.string.ok);
            }
            if (builder.negativeText == null) {
                builder.negativeText = provider.getContext().getString(android.R.string.cancel);
            }
            // The rationale dialog can't be dismissed with back or an outside tap, so the user
            // must answer it.
            builder.cancelable = false;
            builder.cancelableOutside = false;
            PermissionRequest request = new PermissionRequest(provider, requiredPermissions, 12306, builder, null);
            ToastUtils.requestPermissions(request);
        } else {
            initApp();
        }
    }

    @Override
    public boolean onPreCreate(Bundle savedInstanceState) {
        // From API 28 the window uses short-edges cutout mode so the full-screen splash can extend
        // into the cutout area. On API 26 and 27 the brand check picks a vendor class that is
        // reached through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(layoutParams);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && DeviceState.isBrand("huawei")) {
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                try {
                    // Huawei notch support through the vendor LayoutParamsEx API
                    Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                    Object layoutParamsExObj = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class).newInstance(layoutParams);
                    layoutParamsExCls.getMethod("addHwFlags", int.class).invoke(layoutParamsExObj, 0x00010000);
                } catch (Exception e) {
                    // Any reflection failure is only logged, and the window keeps its default
                    // attributes.
                    Log.e("test", "other Exception");
                }
            }
        }
        // The base pre-create step runs after the window attributes are changed.
        return super.onPreCreate(savedInstanceState);
    }

    /**
     * Shows a second, non-cancelable dialog with the "ask again" text and an open button, under
     * the same request code 12306 that onActivityResult handles.
     */
    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        AlertDialogUtil.AlertDialogBuilder builder = AppUtils.buildImageConfig(this);
        // Unlike the first request, these checks use isEmpty, so empty strings are replaced by
        // defaults as well as nulls.
        if (TextUtils.isEmpty(builder.title)) {
            builder.title = getString(com.prisario.audio.R.string.permission_title);
        }
        if (TextUtils.isEmpty(builder.message)) {
            builder.message = getString(com.prisario.audio.R.string.permission_storage_ask_again);
        }
        if (TextUtils.isEmpty(builder.positiveText)) {
            builder.positiveText = getString(com.prisario.audio.R.string.permission_open);
        }
        if (TextUtils.isEmpty(builder.negativeText)) {
            builder.negativeText = getString(android.R.string.cancel);
        }
        builder.cancelable = false;
        builder.cancelableOutside = false;
        PermissionDialog permissionRequest = new PermissionDialog(this, builder, 12306, 0, null);
        permissionRequest.show();
    }

    @Override
    public void onDestroy() {
        if (splashTask != null) {
            // Detaches the controller from the animation view so the view no longer calls back
            // into this activity once it is destroyed.
            splashTask.lottieView.removeAnimatorListener(splashTask);
        }
        super.onDestroy();
    }

    /**
     * Runs only after permission is held. It sets up the app wall, the ad SDK and the debug info,
     * preloads ad placements, raises the tracker flag and starts StartupTask.
     */
    public final void initApp() {
        // The tracker flag is raised at the end of a full run, so a later call in the same process
        // only lets the splash controller continue.
        if (ActivityTracker.getInstance().enabled) {
            splashTask.startWhenReady();
            return;
        }
        AudioDataManager.getInstance().load();

        getApplicationContext();
        Context context = getApplicationContext();

        // App wall initialisation
        AppWallManager appWallManager = AppWallManager.getInstance();
        // The flag is set before any setup work, so the app-wall block runs at most once per
        // process.
        if (!appWallManager.initialized) {
            appWallManager.initialized = true;
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Application) {
                ActivityTracker.getInstance().init((Application) appContext, null);
            }
            AppWallSettings settings = appWallManager.settings;
            settings.enabled = true;
            settings.debug = false;
            settings.autoRefresh = false;
            settings.preload = false;
            settings.mode = 1;
            AppWallSettings currentSettings = appWallManager.settings;
            // Copies the settings' debug value into the global AdLogger flag. With debug set to
            // false just above, the logs guarded by it below stay silent.
            boolean debug = AdLogger.enabled = currentSettings.debug;
            AppWallDataSource dataSource = appWallManager.dataSource;
            boolean enabled = currentSettings.enabled;
            // Work happens only when the enabled state changes. Disabling clears the cached apps
            // and gifts and resets the loader. Enabling starts a local gift load on a new thread
            // unless one is already loading.
            if (dataSource.enabled != enabled) {
                dataSource.enabled = enabled;
                if (!enabled) {
                    AppWallCache cache = dataSource.cache;
                    cache.apps.clear();
                    cache.gifts.clear();
                    dataSource.loader.reset();
                } else {
                    if (debug) {
                        Log.e("DataSource", "setAppWallEnable loadFromLocal");
                    }
                    GiftLoadHelper giftLoadHelper = dataSource.giftLoadHelper;
                    if (AdLogger.enabled) {
                        Log.v("GiftLoadHelper", "loadFromLocal:");
                    }
                    if (!giftLoadHelper.loading) {
                        giftLoadHelper.setLoadState(0);
                        new GiftLoadThread(giftLoadHelper).start();
                    }
                }
            }
            dataSource.enabled = enabled;
            ActivityTracker tracker = ActivityTracker.getInstance();
            AppWallEventListener eventListener = AppWallEventListener.INSTANCE;
            // Removing before adding keeps the listener from being registered twice if this code
            // is ever reached again.
            tracker.listeners.remove(eventListener);
            ActivityTracker.getInstance().listeners.add(eventListener);
            DebugInfoManager debugInfoManager = DebugInfoManager.getInstance();
            AppWallSettings appWallSettings = appWallManager.settings;
            // In debug builds the app-wall settings are mirrored into a lazily created debug-info
            // object.
            if (DebugConfig.debugEnabled) {
                DebugInfoHolder holder = debugInfoManager.holder;
                AppWallDebugInfo appWallInfo = holder.appWallInfo;
                if (appWallInfo == null) {
                    appWallInfo = new AppWallDebugInfo();
                    holder.appWallInfo = appWallInfo;
                }
                appWallInfo.debug = appWallSettings.debug;
                appWallInfo.enabled = appWallSettings.enabled;
                appWallInfo.autoRefresh = appWallSettings.autoRefresh;
                appWallInfo.preload = appWallSettings.preload;
                appWallInfo.mode = appWallSettings.mode;
            }
        }
        if (AdLogger.enabled) {
            Log.e("AppWallManager", "init");
        }

        // Ad initialisation
        AdManager adManager = AdManager.getInstance();
        AdConfig adConfig = new AdConfig();
        adConfig.adEnabled = true;
        // Show switches 1 and 2 are set to true here. SparseBooleanArray keeps keys sorted, so the
        // copy loop below visits key 1 and then key 2.
        adConfig.showSwitches.put(2, true);
        adConfig.showSwitches.put(1, true);
        adConfig.mode = 1;
        Context adContext = context.getApplicationContext();
        // The SDK is set up only when the application context differs from the one already stored,
        // so repeat calls with the same context skip this block.
        if (adContext != null && adContext != adManager.context) {
            adManager.context = adContext;
            adManager.config = adConfig;
            ActivityTracker.getInstance().init((Application) adContext, null);
            // Registers AdActivityCallbacks on the tracked application so the ad layer receives
            // activity lifecycle events.
            ActivityTracker.getInstance().application.registerActivityLifecycleCallbacks(new AdActivityCallbacks());
            adManager.intervalConfig.interval = 500;
            // Starts the Mobile Ads SDK with a listener that holds the config. setAppMuted(true)
            // makes ads play without app audio.
            MobileAds.initialize(adContext, new AdInitListener(adConfig));
            MobileAds.setAppMuted(true);
            // Test device ids are collected and pushed to the SDK's request configuration only
            // when debug is on.
            if (DebugConfig.debugEnabled) {
                String deviceId = DeviceUtils.getTestDeviceId(adContext);
                if (!TextUtils.isEmpty(deviceId)) {
                    adManager.config.testDeviceIds.add(deviceId);
                }
                adManager.config.testDeviceIds.add("YOUR_TEST_DEVICE_ID");
                RequestConfiguration.Builder configBuilder = new RequestConfiguration.Builder();
                configBuilder.setTestDeviceIds(adManager.config.testDeviceIds);
                MobileAds.setRequestConfiguration(configBuilder.build());
            }
            DeviceUtils.adEnabled = adConfig.adEnabled;
            DeviceUtils.debugLog = false;
            SparseBooleanArray loadSwitches = adConfig.loadSwitches;
            // The three loops copy the per-key load switches, show switches and intervals from the
            // config into DeviceUtils' static arrays, key by key.
            for (int i = 0; i < loadSwitches.size(); i++) {
                DeviceUtils.loadSwitches.put(loadSwitches.keyAt(i), loadSwitches.valueAt(i));
            }
            SparseBooleanArray showSwitches = adConfig.showSwitches;
            for (int i = 0; i < showSwitches.size(); i++) {
                DeviceUtils.showSwitches.put(showSwitches.keyAt(i), showSwitches.valueAt(i));
            }
            SparseIntArray intervals = adConfig.intervals;
            for (int i = 0; i < intervals.size(); i++) {
                DeviceUtils.intervals.put(intervals.keyAt(i), intervals.valueAt(i));
            }
            // The same timeout and the interval of 500 are written again into the debug info
            // below, so both must be changed together.
            DeviceUtils.requestTimeout = 40000L;
            DeviceUtils.adFilter = null;
            DeviceUtils.adCallback = null;
            DebugInfoManager debugManager = DebugInfoManager.getInstance();
            if (DebugConfig.debugEnabled) {
                AdDebugInfo adInfo = debugManager.holder.adInfo;
                if (adInfo == null) {
                    adInfo = new AdDebugInfo();
                    debugManager.holder.adInfo = adInfo;
                }
                adInfo.adEnabled = adConfig.adEnabled;
                adInfo.initialized = true;
                adInfo.requestTimeout = 40000L;
                adInfo.interval = 500;
                adInfo.addSwitches(adConfig.loadSwitches, adInfo.loadSwitches);
                adInfo.addSwitches(adConfig.showSwitches, adInfo.showSwitches);
                SparseIntArray configIntervals = adConfig.intervals;
                List<String> intervalList = adInfo.intervals;
                for (int i = 0; i < configIntervals.size(); i++) {
                    // Each interval is listed as "key-value"; for example, key 3 with value 500
                    // becomes "3-500".
                    intervalList.add(configIntervals.keyAt(i) + "-" + configIntervals.valueAt(i));
                }
                AdIdDebugInfo keysInfo = debugManager.holder.adIdInfo;
                Map<String, AdmobIdGroup> idGroups = RequestBuilder.getAdmobIdGroups();
                // Lists the names of every AdMob id group so the debug screen can show them.
                keysInfo.adKeys.addAll(idGroups.keySet());
                AdIdDebugInfo adIdInfo = debugManager.holder.adIdInfo;
                adIdInfo.logEnabled = DebugConfig.logEnabled;
                adIdInfo.showDebugInfo = DeviceUtils.showDebugInfo;
                SparseBooleanArray currentLoadSwitches = DeviceUtils.loadSwitches;
                adIdInfo.remote = false;
                adIdInfo.adVersion = adContext.getString(R.string.ad_version);
            }
        }
        // These three placements are preloaded on every full initApp run, even when the SDK setup
        // above was skipped.
        AdManager.getInstance().preload("ADMOB_BANNER", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_NATIVE");
        if (DebugConfig.logEnabled) {
            Map<String, AdmobIdGroup> idGroups = RequestBuilder.getAdmobIdGroups();
            // Builds a log block with one heading per id group, each followed by its items on
            // tab-indented lines, framed by dashed rules.
            StringBuilder logBuilder = new StringBuilder("AdmobIdGroup:\n-----------------------------------------------\n");
            for (Map.Entry<String, AdmobIdGroup> entry : idGroups.entrySet()) {
                logBuilder.append("\n");
                logBuilder.append(entry.getKey());
                logBuilder.append(":\n");
                for (String item : entry.getValue().getItems()) {
                    logBuilder.append("\t");
                    logBuilder.append(item);
                    logBuilder.append("\n");
                }
            }
            Log.e("AdvManager", logBuilder.append("\n-----------------------------------------------").toString());
        }
        // Raising the flag here makes any later initApp call take the early startWhenReady path.
        ActivityTracker.getInstance().enabled = true;

        // Hands off to the startup task only after all global setup above has finished.
        StartupTask startupTask = new StartupTask(this);
        startupTask.start();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the 12306 flow is handled. Permission is checked again, because the user may have
        // returned from the dialog's open action without granting it.
        if (requestCode == 12306) {
            if (ToastUtils.hasPermissions(this, requiredPermissions)) {
                initApp();
            } else {
                // 不允许通过
                finish();
            }
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, List<String> perms) {
        // Any result with all permissions held continues startup. Otherwise the denial dialog
        // appears only when the count from countDenied equals the number of required permissions.
        // Below API 33 that number is 2, so a count of 1 shows nothing and the splash stays on
        // screen.
        if (ToastUtils.hasPermissions(this, requiredPermissions)) {
            initApp();
        } else {
            int denied = ViewUtils.countDenied(perms);
            if (denied == requiredPermissions.length) {
                onPermissionDenied(requestCode, perms);
            }
        }
    }


}
