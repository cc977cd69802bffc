/*
 * Static helpers shared across the app: building AudioItemSet descriptors for folders, queues and
 * tracks, resolving storage directories under the public Music folder, formatting and parsing
 * numbers and percents, starting intents and service PendingIntents, loading album art with Glide,
 * deleting files, and running the daily consent check. Methods that need the app context read it
 * from ActivityTracker. getCachedDirs keeps the storage volume list in a static field that
 * getExternalPath reuses. checkConsent hands its outcome to ConsentCallback, which either loads
 * ads or resets the player and finishes every tracked activity. Several methods only forward to
 * ViewUtils.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.prisario.base.activity.BActivity;
import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.model.LibraryOptions;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;
import com.prisario.mix.service.RecordService;
import com.prisario.ringtone.entity.Audio;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import lib.kit.ads.AdManager;
import lib.kit.ads.util.DeviceUtils;
import ads.request.InterstitialConfig;
import app.mix.AppConstants;
import app.util.storage.DirectoryCache;
import app.util.operation.OperationPool;
import app.effect.preset.EqPreset;
import app.player.PlayerManager;
import app.platform.ActivityTracker;
import app.platform.FileUtils;
import app.platform.Logger;
import app.platform.ObjectUtils;
import app.platform.ToastUtils;
import app.platform.TimeFormatter;
import app.platform.TempDataHolder;
import app.platform.dialog.AlertDialogUtil;
import privacy.ConsentFailureListener;
import privacy.ConsentSuccessListener;
import privacy.PolicyCallback;
import privacy.PolicyLoader;
import privacy.PolicyState;
import privacy.ViewUtils;
import ui.sizing.HeightRatioMeasurer;
import ui.sizing.MeasureStrategy;
import ui.sizing.MinSideMeasurer;
import ui.sizing.RatioWidthMeasurer;
import ui.skin.SkinManager;
import ui.skin.SkinStyle;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mix.music.djing.remix.song.R;

public final class AppUtils {

    /**
     * Acts only on Android 12 and later. It compares before setting, so an orientation that is
     * already unspecified is not set again, and any exception is logged rather than thrown.
     */
    public static void setUnspecifiedOrientation(final Activity activity) {
        if (ViewUtils.isSdkAtLeast(Build.VERSION_CODES.S)) {
            try {
                if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            } catch (Exception e) {
                Logger.logException("setScreenOrientationUnspecified", e);
            }
        }
    }

    /**
     * Builds a descriptor with source type -7 for a folder under the app directory. For example,
     * "Output" gets the mixer name and the title getAppSubPath("Output").
     */
    public static AudioItemSet createFolderSet(String path) {
        Context app = ActivityTracker.getInstance().application;
        AudioItemSet set = new AudioItemSet();
        set.sourceType = -7;
        String[] folders = AppConstants.WHITELIST_DIRS;
        int nameRes;
        // "Output" takes the mixer name; every other path, "Beat" included, takes the recordings
        // name. name holds the display name and title the full directory.
        if ("Output".equals(path)) {
            nameRes = R.string.my_mixer;
        } else {
            "Beat".equals(path);
            nameRes = R.string.my_recordings;
        }
        set.name = app.getString(nameRes);
        set.title = getAppSubPath(path);
        return set;
    }

    /**
     * Limits consent requests to one per 24 hours (86,400,000 ms) and keeps the last request time
     * in the "PrivacyPolicy" preferences. When Logger.debug is set, accepted is forced true. That
     * bypasses the cooldown and adds EEA debug geography with this device as a test device. The
     * time is stored before the request is sent, so a request that later fails still starts the
     * cooldown.
     */
    public static void checkConsent(Activity activity) {
        PolicyState policyState = new PolicyState();
        boolean debug = Logger.debug;
        if (debug) {
            policyState.accepted = true;
        }
        policyState.callback = new ConsentCallback();
        SharedPreferences sp = activity.getSharedPreferences("PrivacyPolicy", Context.MODE_PRIVATE);
        long lastRequest = sp.getLong("consent_request_time", 0L);
        long now = System.currentTimeMillis();
        // Example: a last request 23 hours ago gives 82,800,000, which is below 86,400,000, so the
        // check is skipped. The stored default of 0 on a first run passes.
        boolean cooldownPassed = (now - lastRequest) >= 24 * 60 * 60 * 1000L;
        boolean debugRequest = policyState.accepted && debug;
        if (cooldownPassed || debugRequest) {
            sp.edit().putLong("consent_request_time", now).apply();
            ConsentInformation consentInfo = UserMessagingPlatform.getConsentInformation(activity);
            ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
            paramsBuilder.setTagForUnderAgeOfConsent(false);
            if (debugRequest) {
                paramsBuilder.setConsentDebugSettings(new ConsentDebugSettings.Builder(activity)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .addTestDeviceHashedId(DeviceUtils.getHashedDeviceId(activity))
                        .build());
            }
            consentInfo.requestConsentInfoUpdate(activity, paramsBuilder.build(),
                    new ConsentSuccessListener(consentInfo, policyState, activity),
                    new ConsentFailureListener(policyState));
        } else {
            if (Logger.enabled) {
                Log.e("PrivacyPolicyHelper", "checkPrivacyPolicy interval less than one day, last time is " + TimeFormatter.format(lastRequest, null));
            }
            // A skipped check reports code 2, which onConsentResult ignores.
            policyState.callback.onConsentResult(2);
        }
    }

    /**
     * Code 0 loads the banner, interstitial and native ad units. Code 1 resets the player and
     * finishes every tracked activity. Any other code does nothing.
     */
    public static class ConsentCallback implements PolicyCallback {
        @Override
        public void onConsentResult(int code) {
            if (code == 0) {
                AdManager.getInstance().loadAds("ADMOB_BANNER", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_NATIVE");
            } else if (code == 1) {
                PlayerManager.getInstance().reset();
                ActivityTracker tracker = ActivityTracker.getInstance();
                // Finish every tracked activity, working on a copy of the list
                LinkedList list;
                synchronized (tracker.activities) {
                    // The lock is held only while copying, and finish() then runs with it
                    // released.
                    list = new LinkedList<>(tracker.activities);
                }
                while (!list.isEmpty()) {
                    Activity activity = (Activity) list.remove(0);
                    if (activity != null) {
                        try {
                            activity.finish();
                        } catch (Exception e) {
                            Logger.logException("ActivityLifecycle", e);
                        }
                    }
                }
                if (tracker.debugLogging) {
                    Log.d("ActivityLifecycle", "finishAllActivities");
                }
            }
        }
    }

    /**
     * Storage volume roots, filled lazily by getCachedDirs and shared by all callers.
     */
    public static List<String> cachedDirs;
    public static PolicyLoader policyLoader;

    /**
     * Fills the list from FileUtils.getStorageVolumes. A null or empty list is refilled on the
     * next call. The same list instance is returned each time, so a caller that modifies it
     * changes the cache.
     */
    public static List<String> getCachedDirs(Context context) {
        if (null == cachedDirs || cachedDirs.isEmpty()) {
            cachedDirs = new ArrayList<>();
            cachedDirs.addAll(FileUtils.getStorageVolumes(context));
        }
        return cachedDirs;
    }

    /**
     * Appends the folder name with no separator: "Output" gives <Music>/DJMusicGrid/Output.
     */
    public static String getAppSubPath(String subFolder) {
        return getImageDirectory() + subFolder;
    }

    /**
     * Looks for another root only when at least two roots are known, and returns the first root
     * that is not under the primary external storage directory. For example, the roots
     * /storage/emulated/0 and /storage/1A2B-3C4D give the second one. Returns an empty string when
     * there is a single root or when every root is under the primary one.
     */
    public static String getExternalPath(Context context) {
        List<String> names = getCachedDirs(context);
        if (!names.isEmpty() && names.size() >= 2) {
            File sd = Environment.getExternalStorageDirectory();
            String sdPath = sd != null ? sd.getAbsolutePath() : "";
            for (String path : names) {
                if (!path.startsWith(sdPath)) {
                    return path;
                }
            }
        }
        return "";
    }

    /**
     * Public Music directory with a trailing slash, so names can be appended to it directly.
     */
    public static String getMusicDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/";
    }


    public static String getImageDirectory() {
        return getMusicDirectory() + "DJMusicGrid/";
    }

    /**
     * Maps 0..1 onto -textSize..+textSize around 0.5 and truncates toward zero. For example, 0.75
     * with textSize 100 gives (1.5 - 1) * 100 = 50, so "50%", and 0.25 gives "-50%".
     */
    public static String formatPercentOffset(float percentOffset, int textSize) {
        return ((int) (((percentOffset / 0.5f) - 1.0f) * textSize)) + "%";
    }

    /**
     * On Android 9 and later, shortMode true lets content extend into the short-edge cutout and
     * false restores the default mode. Earlier versions are left untouched.
     */
    public static void setCutoutMode(Activity activity, boolean shortMode) {
        if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
            final Window window = activity.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.layoutInDisplayCutoutMode = shortMode ?
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES :
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                window.setAttributes(params);
            }
        }
    }

    /**
     * Runs the getprop shell command and returns the first line of output. Gives null if the
     * command cannot start or prints nothing. The reader is closed in every case.
     */
    public static String getSystemProperty(String key) {
        String result = null;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + key);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            result = input.readLine();
        } catch (IOException ex) {
            Logger.logException("BaseFloatPermissionAdapter", ex);
        } finally {
            ViewUtils.closeQuietly(input);
        }
        return result;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so that a non-activity context can start the intent, which
     * changes the caller's intent. Returns false instead of throwing when no activity handles it
     * or the start fails.
     */
    public static boolean startIntent(Context context, Intent intent) {
        boolean didSucceed = true;
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logException("BaseOpenPermissionActivityAdapter", e);
            didSucceed = false;
        }
        return didSucceed;
    }

    /**
     * Same as startIntent, but with a fresh intent aimed at one component. Returns false if the
     * component is missing or cannot be started.
     */
    public static boolean openComponent(Context context, ComponentName componentName) {
        boolean didSucceed = true;
        try {
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logException("BaseOpenPermissionActivityAdapter", e);
            didSucceed = false;
        }
        return didSucceed;
    }

    /**
     * Returns true only when the file itself was deleted, and false for an empty path, a missing
     * file or a failed delete. Cleanup of the parent folder never changes the result.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File deleteFile = new File(path);
        if (deleteFile.exists()) {
            try {
                if (deleteFile.delete()) {
                    // Also remove the parent folder once it is empty
                    try {
                        // A path with no parent makes this constructor throw, and the inner catch
                        // absorbs it, so the method still returns true.
                        File dir = new File(deleteFile.getParent());
                        if (dir.exists()) {
                            File[] childs = dir.listFiles();
                            if (null == childs || childs.length == 0) {
                                dir.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Hashes the path after File has normalized it and after lowercasing, so paths that differ
     * only in letter case get the same hash.
     */
    public static int pathHash(String path) {
        return new File(path).getPath().toLowerCase().hashCode();
    }

    // Formats the value with a single, rounded decimal digit
    public static String formatFloat(float value) {
        if (value < 0) {
            // Negative values are formatted by their magnitude with a minus sign in front: -3.14
            // gives "-3.1".
            return "-" + formatFloat(-value);
        }
        String valueStr = String.valueOf(value);
        // Very large or very small floats print in scientific notation, such as 1.0E10, so they
        // are expanded to plain digits first.
        if (valueStr.indexOf('E') >= 0) {
            valueStr = new BigDecimal(valueStr).toPlainString();
        }
        int i = valueStr.indexOf('.');
        // An expanded whole number such as 10000000000 has no dot, so it gets ".0" appended.
        if (i < 0) {
            return valueStr + ".0";
        }
        int n = Integer.parseInt(valueStr.substring(0, i));
        int first = Integer.parseInt(valueStr.substring(i + 1));
        int len = valueStr.length() - i - 1;
        // last is the first decimal digit before rounding, and it picks which carry rule applies
        // below.
        int last = Integer.parseInt(valueStr.substring(i + 1, i + 2));
        // Shrinks the decimal digits with rounding, one digit at a time, until one digit is left;
        // 10 means the first decimal carried. For example, 3.14 gives 14, then 1, for "3.1", and
        // 3.15 gives 15, then 2, for "3.2".
        while (len-- > 1) {
            first = Math.round(first / 10.0f);
        }
        // A first decimal of 0 that carried becomes .1. For example, 3.095 gives 095, which parses
        // as 95, then 10, then 1, for "3.1".
        if (last == 0) {
            StringBuilder builder = new StringBuilder();
            if (first == 1) {
                builder.append(n).append(".1");
            } else {
                builder.append(n).append(".0");
            }
            return builder.toString();
        }
        // A first decimal of 9 that carries rolls into the integer part: 2.96 gives 96, then 10,
        // so the result is "3.0".
        if (last == 9) {
            StringBuilder builder = new StringBuilder();
            if (first == 10) {
                builder.append(n + 1).append(".0");
            } else {
                builder.append(n).append(".").append(first);
            }
            return builder.toString();
        }
        StringBuilder builder = new StringBuilder();
        if (first == 10) {
            builder.append(n).append(".1");
        } else {
            builder.append(n).append(".").append(first);
        }
        return builder.toString();
    }

    /**
     * Accepts either a percent string or a plain fraction: "50%" gives 0.5 and "0.8" gives 0.8.
     * Null yields 1.0. The fallback passed to ObjectUtils.parseFloat is 0 for the percent form and
     * 1.0 for the plain form.
     */
    public static float parsePercent(String data) {
        if (null == data) {
            return 1.0f;
        }
        if (data.endsWith("%")) {
            data = data.substring(0, data.length() - 1);
            return ObjectUtils.parseFloat(data, 0) / 100.0f;
        }
        return ObjectUtils.parseFloat(data, 1.0f);
    }

    /**
     * Truncates rather than rounds: 0.756 gives 75.6, so the result is "75%".
     */
    public static String formatPercent(float value) {
        return ((int) (100 * value)) + "%";
    }

    public static AudioItemSet createQueueSet(int sourceType) {
        Application app = ActivityTracker.getInstance().application;
        AudioItemSet set = new AudioItemSet();
        // Source type 0 maps to -8 and any other value to -9; the id mirrors it. Both values
        // pass isQueueSet.
        set.sourceType = sourceType == 0 ? -8 : -9;
        set.name = app.getString(R.string.queue);
        set.id = sourceType == 0 ? -8L : -9L;
        return set;
    }

    /**
     * For an ActivityAudioLibrary, returns its library type, first giving it default options (type
     * 0, "Output") if it has none; that default changes the activity. Every other activity yields
     * 0.
     */
    public static int getLibraryType(Activity activity) {
        if (activity instanceof ActivityAudioLibrary) {
            ActivityAudioLibrary audioLib = (ActivityAudioLibrary) activity;
            if (audioLib.options == null) {
                audioLib.options = new LibraryOptions(0, "Output");
            }
            return audioLib.options.type;
        }
        return 0;
    }

    public static boolean isSystemSet(int type) {
        return type == -6 || type == -5;
    }

    public static boolean isQueueSet(int type) {
        return type == -8 || type == -9;
    }

    /**
     * Descriptor with source type -1 and the tracks title. No id is set.
     */
    public static AudioItemSet createTracksSet() {
        Application app = ActivityTracker.getInstance().application;
        AudioItemSet set = new AudioItemSet();
        set.sourceType = -1;
        set.name = app.getString(R.string.tracks);
        return set;
    }

    /**
     * Rejects both null and AudioItem.EMPTY.
     */
    public static boolean isValidItem(AudioItem item) {
        return item != null && item != AudioItem.EMPTY;
    }

    /**
     * Restores the prefix's casing when value starts with the lowercased prefix: prefix "Output"
     * and "output/a.wav" give "Output/a.wav". A value that already starts with the prefix, or with
     * neither form, comes back unchanged.
     */
    public static String matchPrefix(String prefix, String value) {
        if (!value.startsWith(prefix) && value.startsWith(prefix.toLowerCase())) {
            return prefix + value.substring(prefix.length());
        }
        return value;
    }

    /**
     * Last path segment, or null for a null or empty path.
     */
    public static String getFileName(String path) {
        if (!TextUtils.isEmpty(path)) {
            return new File(path).getName();
        }
        return null;
    }

    /**
     * skipFlag only chooses which of two action strings is sent to RecordService.
     */
    public static PendingIntent createPlayPauseIntent(Context context, boolean skipFlag) {
        return createServicePendingIntent(context, skipFlag ? "ACTION_PLAY_PAUSE_1" : "ACTION_PLAY_PAUSE_2");
    }

    public static PendingIntent createServicePendingIntent(Context context, String action) {
        Intent intent = new Intent(context, RecordService.class);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        intent.setFlags(32);
        // Using the current time as the request code gives each PendingIntent its own code, so a
        // later one does not replace an earlier one with the same action. The cast keeps only the
        // low 32 bits of the millisecond clock.
        int requestId = (int) System.currentTimeMillis();
        int flag = TempDataHolder.getPendingFlags();
        // From API 26 the service is started through getForegroundService, which starts it as a
        // foreground service. Older versions use getService.
        if (Build.VERSION.SDK_INT >= 26) {
            return PendingIntent.getForegroundService(context, requestId, intent, flag);
        }
        return PendingIntent.getService(context, requestId, intent, flag);
    }

    /**
     * Builds the MediaStore album art URI from the item's album id, for example .../albumart/42
     * for album 42, and loads it through loadImageInto.
     */
    public static void loadAlbumArt(
            ImageView imageView,
            AudioItem item,
            int placeholder) {

        String cacheKey =
                "content://media/external/audio/albumart/"
                        + item.albumId;

        loadImageInto(
                imageView,
                cacheKey,
                placeholder
        );
    }

    public static void loadImageInto(
            ImageView imageView,
            String cacheKey,
            int placeholder) {

        Context context = imageView.getContext();
        // Glide.with fails on a destroyed activity, so loading is skipped once a BActivity host is
        // gone. Other kinds of context are not checked.
        if (context instanceof BActivity && ((BActivity) context).isDestroyed()) {
            return;
        }
        RequestManager requestManager = Glide.with(context);
        // The placeholder shows while loading and stays when loading fails.
        RequestBuilder<Drawable> request = requestManager.load(cacheKey)
                .placeholder(placeholder)
                .error(placeholder);
        // Apply the scale transformation matching the view, unless a transformation is already set
        request.into(imageView);
    }

    /**
     * Each band goes through ToastUtils.clamp with bounds -12 and 12 and is written back, so the
     * caller's array is changed.
     */
    public static EqPreset createClampedFilter(int libraryId, int mode, float[] bands) {
        for (int i = 0; i < bands.length; i++) {
            bands[i] = ToastUtils.clamp(-12.0f, 12.0f, bands[i]);
        }
        return new EqPreset(libraryId, mode, bands);
    }

    /**
     * For view, send and music-player intents, sets DeviceUtils.handledIntent the first time, and
     * later matching intents leave it set. A null intent or any other action has no effect.
     */
    public static void handleViewIntent(Intent intent) {
        if (intent != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())
                    || Intent.ACTION_SEND.equals(intent.getAction())
                    || "android.intent.action.MUSIC_PLAYER".equals(intent.getAction())) {
                AdManager.getInstance();
                if (!DeviceUtils.handledIntent) {
                    AdManager.getInstance();
                    DeviceUtils.handledIntent = true;
                }
            }
        }
    }

    /**
     * Builds an alert dialog builder styled from the current skin. It uses the skin's placeholder
     * drawable as background with dimming on and sets all three button colors to the highlight
     * color. Title and message colors pass the primary text color through ViewUtils.mixColor.
     */
    public static AlertDialogUtil.AlertDialogBuilder buildImageConfig(Context context) {
        AlertDialogUtil.AlertDialogBuilder builder = AlertDialogUtil.AlertDialogBuilder.create(context);
        SkinStyle style = SkinManager.getInstance().getStyle();
        builder.background = style.getPlaceholderDrawable();
        builder.dimBackground = true;
        int highlightColor = style.getHighlightColor();
        builder.positiveColor = highlightColor;
        builder.neutralColor = highlightColor;
        builder.negativeColor = highlightColor;

        builder.secondaryTextColor = style.getSecondaryTextColor();
        builder.hintColor = style.getHintColor();

        builder.titleColor = ViewUtils.mixColor(0, style.getPrimaryTextColor());
        builder.messageColor = ViewUtils.mixColor(0, style.getPrimaryTextColor());
        return builder;
    }

    public static MeasureStrategy createDefaultEffect() {
        return createEffect(0, 1.0f);
    }

    /**
     * Type 1 gives RatioWidthMeasurer and type 2 gives MinSideMeasurer. Any other value, including
     * the default 0, gives HeightRatioMeasurer. value goes to the chosen measurer's constructor.
     */
    public static MeasureStrategy createEffect(int type, float value) {
        return type == 1 ? new RatioWidthMeasurer(value) : type == 2 ? new MinSideMeasurer(value) : new HeightRatioMeasurer(value);
    }

    /**
     * Builds a config with mode 1, interval 5 and the given callback, and passes it to
     * AdManager.configure under the features interstitial unit.
     */
    public static void showInterstitialAd(Activity activity, Runnable callback) {
        AdManager adManager = AdManager.getInstance();
        InterstitialConfig config = new InterstitialConfig(activity, "djmusic");
        config.mode = 1;
        config.interval = 5;
        config.callback = callback;
        adManager.configure("ADMOB_INTERSTITIAL_FEATURES", config);
    }

    /**
     * ORs the new flags into the current ones, so flags that are already set stay set.
     */
    public static void addSystemUiFlags(View view, int flags) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() | flags);
    }

    /**
     * Hands a plain file to deleteFile. For a directory, it passes each entry listed by
     * DirectoryCache to deleteFile and checks for cancellation before each one. A cancelled run
     * returns false even if some entries were already deleted. Otherwise the result is true when
     * at least one entry was deleted, and false for a missing path or an empty listing.
     */
    public static boolean deleteRecursive(String path, OperationPool taskRef) {
        File dir = new File(path);
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                return deleteFile(path);
            }
            ArrayList<String> files = (ArrayList) DirectoryCache.getInstance().list(path);
            if (!files.isEmpty()) {
                int deleteCount = 0;
                for (String child : files) {
                    if (OperationPool.isCancelled(taskRef)) {
                        return false;
                    }
                    if (deleteFile(child)) {
                        deleteCount += 1;
                    }
                }
                return deleteCount > 0;
            }
        }
        return false;
    }

    public static String getAppDirectory() {
        return getImageDirectory();
    }

    // Mixes are saved here, so a name checked against it matches the saved file.
    public static String getOutputDirectory() {
        return ViewUtils.getMixDir();
    }

    // Recordings go through the media store from Android Q.
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean canOperate() {
        return ViewUtils.isClickAllowed();
    }

    public static boolean canUseFileProvider() {
        return ViewUtils.useFileProvider();
    }

    public static void closeQuietly(Closeable closeable) {
        ViewUtils.closeQuietly(closeable);
    }

    public static int dpToPx(Context context, float dp) {
        return ViewUtils.dpToPx(context, dp);
    }

    /**
     * Reads the framework's navigation_bar_height dimension by name and returns 0 when that
     * resource is not defined.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static String getTrimmedText(TextView view, boolean raw) {
        return ViewUtils.getText(view, raw);
    }

    public static void setMaxLength(TextView view, int maxLength) {
        ViewUtils.setMaxLength(view, maxLength);
    }

    public static void shareAudio(Activity activity, Audio audio) {
        ViewUtils.shareAudio(activity, audio);
    }

    public static boolean writeToFile(String text, File file) {
        return ViewUtils.writeStringToFile(text, file);
    }

    /**
     * Reads the whole stream as text and closes it; the charset falls back to UTF-8. Null on failure.
     */
    public static String loadDataFromFile(InputStream in, String encoding) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ViewUtils.copyStream(in, out, null, null);
            Charset charset = encoding != null && Charset.isSupported(encoding) ? Charset.forName(encoding) : StandardCharsets.UTF_8;
            return new String(out.toByteArray(), charset);
        } catch (Exception e) {
            Logger.error("IOUtil", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }
}
