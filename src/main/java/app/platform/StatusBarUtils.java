/*
 * Static helpers for window chrome and screen geometry: styling the status and navigation bars,
 * measuring the display, sizing a status-bar placeholder view, computing dialog sizes and a few
 * configuration checks. The bar-styling methods form a chain. applyWindowStyle sets window flags
 * and base colors, then hands off to setWindowBarsStyle for edge-to-edge windows or to
 * setStatusBarLightMode otherwise, and all three act only from API 22. The status bar height is
 * looked up once and cached in a static field shared by getStatusBarHeight and
 * applyStatusBarPadding. The public methods near the end only forward to earlier ones.
 */
package app.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;
import androidx.core.text.TextUtilsCompat;

import privacy.ViewUtils;

import java.util.Locale;

public class StatusBarUtils {
    /**
     * Cached height in pixels; 0 means not looked up yet. It is never reset, so later
     * configuration changes keep the first value.
     */
    public static int statusBarHeight;
    
    /**
     * From API 22 it makes the status bar transparent over the content; below that it can only set
     * a translucent flag. The color passed on is 0, fully transparent, except that on API 22 in
     * light mode it becomes the overlay color itself, since compositing over transparent yields
     * the overlay.
     */
    public static void setStatusBarStyle(Activity activity, boolean isLightMode) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 22) {
            window.addFlags(-2147483648);
            // Clears the same flag the pre-22 branch sets, so the color set next is the one shown.
            window.clearFlags(67108864);
            window.setStatusBarColor(0);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | 0x500);
            setStatusBarLightMode(window, isLightMode, 0);
        } else {
            window.addFlags(67108864);
        }
    }
    
    /**
     * With force it reads the real display size from the Display; otherwise it uses the Resources
     * metrics and turns to the Display only when Resources is null. An Activity's own
     * WindowManager is used so the metrics match its display.
     */
    public static DisplayMetrics getDisplayMetrics(Context context, boolean force) {
        Resources resources = context.getResources();
        if (force || resources == null) {
            WindowManager windowManager = context instanceof Activity ? ((Activity) context).getWindowManager() : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = windowManager.getDefaultDisplay();
            if (force) {
                display.getRealMetrics(displayMetrics);
            } else {
                display.getMetrics(displayMetrics);
            }
            return displayMetrics;
        }
        return resources.getDisplayMetrics();
    }
    
    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context, false).heightPixels;
    }
    
    /**
     * The result does not depend on orientation: a 1080 x 2400 screen gives 1080 either way.
     */
    public static int getScreenShortSide(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context, false);
        return Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
    }
    
    @SuppressLint("PrivateApi")
    public static int getStatusBarHeight(Context context) {
        // A cached nonzero height is returned before the device check, while the detected-device
        // path returns 0 without storing it.
        if (statusBarHeight != 0) {
            return statusBarHeight;
        }
        // Cached ARC (Chromebook) detection: 0 = unknown, 1 = yes, -1 = no
        if (DeviceState.chromebookState == 0) {
            Application application = ActivityTracker.getInstance().application;
            if (application != null) {
                DeviceState.chromebookState = application.getPackageManager().hasSystemFeature("org.chromium.arc.device_management") ? 1 : -1;
            }
        }
        if (DeviceState.chromebookState == 1) {
            return 0;
        }
        try {
            // Reads the platform's internal status_bar_height dimension id by reflection; the
            // field is static, so the instance created here only serves as the argument to
            // Field.get. Any failure is printed and falls through to the default.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object obj = clazz.newInstance();
            int id = Integer.parseInt(clazz.getField("status_bar_height").get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to 25 dp when the lookup failed or gave no positive height.
        if (statusBarHeight <= 0) {
            statusBarHeight = ViewUtils.dpToPx(context, 25.0F);
        }
        return statusBarHeight;
    }
    
    /**
     * Keeps the size bits of screenLayout; large and xlarge screens both pass because the size
     * constants grow with screen size.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & 15) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
    /**
     * Prefers the direction implied by the configuration locale and uses the configuration's own
     * direction only when no locale is set. Either way the result is true only if the app's flags
     * declare RTL support.
     */
    public static boolean isRtlLayout(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = configuration.locale;
        int layoutDirection;
        if (locale != null) {
            layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(locale);
        } else {
            layoutDirection = configuration.getLayoutDirection();
        }
        return layoutDirection == View.LAYOUT_DIRECTION_RTL && ViewUtils.hasFlag(context.getApplicationInfo().flags, ApplicationInfo.FLAG_SUPPORTS_RTL);
    }
    
    /**
     * Sets the bar flags, clears the translucent flags so explicit colors apply, and makes the
     * navigation bar transparent. Edge-to-edge adds one more visibility flag and also clears the
     * translucent navigation flag. The status color is set here and again by the helper, which may
     * darken it. Without edge-to-edge, the navigation bar stays transparent, and
     * navBackgroundColor and isNavLightMode are ignored.
     */
    public static void applyWindowStyle(Window window, boolean isLightMode, int backgroundColor, boolean isEnableEdgeToEdge, boolean isNavLightMode, int navBackgroundColor) {
        if (Build.VERSION.SDK_INT >= 22) {
            window.addFlags(-2147483648);
            int visibility = window.getDecorView().getSystemUiVisibility() | 0x500;
            int edgeToEdgeMask = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (isEnableEdgeToEdge) {
                visibility |= 0x200;
                edgeToEdgeMask = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }
            window.clearFlags(edgeToEdgeMask);
            window.getDecorView().setSystemUiVisibility(visibility);
            window.setStatusBarColor(backgroundColor);
            window.setNavigationBarColor(0);
            if (Build.VERSION.SDK_INT >= 29) {
                // Stops the system from drawing its own contrast backdrop behind the transparent
                // navigation bar.
                window.setNavigationBarContrastEnforced(false);
            }
            if (isEnableEdgeToEdge) {
                setWindowBarsStyle(window, isLightMode, backgroundColor, isNavLightMode, navBackgroundColor);
            } else {
                setStatusBarLightMode(window, isLightMode, backgroundColor);
            }
        } else {
            // Below API 22 no colors are set; the bars are only made translucent.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (isEnableEdgeToEdge) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }
    
    /**
     * Toggles only the light-status-bar bit and leaves the other visibility flags as they are.
     */
    public static void setStatusBarLightMode(Window window, boolean isLightMode, final int backgroundColor) {
        if (Build.VERSION.SDK_INT >= 22) {
            int backgroundColorResult = backgroundColor;
            int visibility = window.getDecorView().getSystemUiVisibility();
            if (isLightMode) {
                visibility = ViewUtils.addFlags(visibility, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                visibility = ViewUtils.removeFlags(visibility, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.getDecorView().setSystemUiVisibility(visibility);
            // API 22 has no dark status-bar icons, so a light bar is darkened by compositing a
            // fixed translucent overlay color to keep the light icons readable.
            if (Build.VERSION.SDK_INT < 23 && isLightMode) {
                backgroundColorResult = ColorUtils.compositeColors(0x33000000, backgroundColor);
            }
            window.setStatusBarColor(backgroundColorResult);
        }
    }
    
    /**
     * Same as setStatusBarLightMode, plus the light-navigation-bar bit and the navigation bar
     * color.
     */
    public static void setWindowBarsStyle(Window window, boolean isLightMode, final int backgroundColor, boolean isNavLightMode, int navBackgroundColor) {
        if (Build.VERSION.SDK_INT >= 22) {
            int backgroundColorResult = backgroundColor;
            int visibility = window.getDecorView().getSystemUiVisibility();
            if (isLightMode) {
                visibility = ViewUtils.addFlags(visibility, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                visibility = ViewUtils.removeFlags(visibility, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            if (isNavLightMode) {
                visibility = ViewUtils.addFlags(visibility, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                visibility = ViewUtils.removeFlags(visibility, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            window.getDecorView().setSystemUiVisibility(visibility);
            if (Build.VERSION.SDK_INT < 23 && isLightMode) {
                backgroundColorResult = ColorUtils.compositeColors(0x33000000, backgroundColor);
            }
            window.setStatusBarColor(backgroundColorResult);
            window.setNavigationBarColor(navBackgroundColor);
        }
    }
    
    /**
     * Matches any locale whose language code begins with zh, whatever the region or script; a null
     * locale gives false.
     */
    public static boolean isChineseLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale != null) {
            String language = locale.getLanguage();
            if (language != null && language.startsWith("zh")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds a new Intent carrying the action, data and type, all extras and only the read and
     * write URI grant flags; component, categories and other flags are left out. A null intent
     * yields an empty Intent.
     */
    public static Intent copyIntent(Intent intent) {
        Intent result = new Intent();
        if (intent != null) {
            result.setAction(intent.getAction());
            // setDataAndType is used because setData and setType each clear the other.
            result.setDataAndType(intent.getData(), intent.getType());
            result.putExtras(intent);
            int flags = intent.getFlags();
            if (ViewUtils.hasFlag(flags, Intent.FLAG_GRANT_READ_URI_PERMISSION)) {
                result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (ViewUtils.hasFlag(flags, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)) {
                result.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        return result;
    }
    
    /**
     * Sizes the view to the cached status bar height at once. On API 28+ with an Activity context
     * it checks again after layout against the real window insets, and it can only enlarge the
     * view.
     */
    public static void applyStatusBarPadding(final View statusbarView) {
        final int apiVersion = Build.VERSION.SDK_INT;
        // A view without a parent is left alone.
        if (statusbarView == null || statusbarView.getParent() == null) {
            return;
        }
        Context context = statusbarView.getContext();
        int statusBarHeight = getStatusBarHeight(context);
        ViewGroup.LayoutParams params = statusbarView.getLayoutParams();
        if (params != null) {
            params.height = statusBarHeight;
            statusbarView.setLayoutParams(params);
        }
        if (apiVersion >= 28) {
            if (!(context instanceof Activity)) {
                return;
            }
            final ViewGroup.LayoutParams layoutParams = params;
            final int statusBarHeightResult = statusBarHeight;
            final Context context2 = context;
            // Posted so it runs once the view is attached; getRootWindowInsets returns null before
            // that, and then nothing changes.
            statusbarView.post(new Runnable() {
                @Override
                public void run() {
                    int statusBarHeightNew;
                    WindowInsets windowInsets = statusbarView.getRootWindowInsets();
                    if (windowInsets == null) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Insets systemWindowInsets = windowInsets.getSystemWindowInsets();
                        statusBarHeightNew = systemWindowInsets != null ? systemWindowInsets.top : 0;
                    } else {
                        statusBarHeightNew = 0;
                    }
                    // When the system inset is missing or zero, the top safe inset of a display
                    // cutout is used instead.
                    if (statusBarHeightNew <= 0) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            statusBarHeightNew = displayCutout.getSafeInsetTop();
                        }
                    }
                    // Grows the view only when the new height beats the cached one by more than 3
                    // dp: with 72 px cached and dpToPx giving 8 for 3 dp, an inset of 80 leaves
                    // 72, while 90 resizes it to 90.
                    if (statusBarHeightNew > statusBarHeightResult + ViewUtils.dpToPx(context2, 3.0F)) {
                        if (layoutParams != null) {
                            layoutParams.height = statusBarHeightNew;
                            statusbarView.setLayoutParams(layoutParams);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Uses the one-argument Resources.getColor, which resolves the color without any theme.
     */
    public static int getColorCompat(Context context, int id) {
        return context.getResources().getColor(id);
    }
    
    public static int getDialogSize(Context context, float screenRatio) {
        return computeDialogSize(context, context.getResources().getConfiguration(), screenRatio);
    }
    
    /**
     * Scales the long side in landscape, or the short side in portrait, by screenRatio and by a
     * factor picked from that side's pixels divided by densityDpi, truncated by integer division.
     * Example: landscape 2400 px at 440 dpi gives 5, factor 0.56, and a ratio of 0.8 yields 1075.
     * Portrait 1080 px at 440 dpi gives 2, no branch matches, the factor stays 1, and the result
     * is 864. In landscape a quotient of 2 or less takes 0.78.
     */
    public static int computeDialogSize(Context context, Configuration configuration, float screenRatio) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context, false);
        float f = 1.0f;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int screenSize = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            int density = screenSize / displayMetrics.densityDpi;
            if (density > 2 && density <= 2.25f) {
                f = 0.75f;
            } else if (density > 2 && density <= 3.75f) {
                f = 0.69f;
            } else if (density > 3.75f && density <= 4.8f) {
                f = 0.67f;
            } else if (density <= 4.8f) {
                f = 0.78f;
            } else {
                f = 0.56f;
            }
            return (int) (screenSize * screenRatio * f);
        } else {
            int screenSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            int density = screenSize / displayMetrics.densityDpi;
            if (density > 2 && density <= 2.25f) {
                f = 0.97f;
            } else if (density > 2 && density <= 3.75f) {
                f = 0.89f;
            } else if (density > 3.75f && density <= 4.8f) {
                f = 0.78f;
            } else if (density > 4.8f) {
                f = 0.67f;
            }
            return (int) (screenSize * screenRatio * f);
        }
    }
    
    public static boolean isLandscapeContext(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }
    
    public static boolean isLandscape(Configuration configuration) {
        return (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Alias of applyStatusBarPadding, as is initStatusBar below.
     */
    public static void applyStatusBarHeight(View statusbarView) {
        applyStatusBarPadding(statusbarView);
    }

    public static void initStatusBar(View statusbarView) {
        applyStatusBarPadding(statusbarView);
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context, false).widthPixels;
    }

    public static boolean isRtl(Context context) {
        return isRtlLayout(context);
    }

    public static boolean isTablet(Context context) {
        return isLargeScreen(context);
    }

    /**
     * Same as computeDialogSize, in either orientation.
     */
    public static int getDialogWidth(Context context, Configuration configuration, float screenRatio) {
        return computeDialogSize(context, configuration, screenRatio);
    }

    /**
     * applyWindowStyle with the light-icon modes given as flags, non-zero meaning light.
     */
    public static void applySystemBars(Window window, int backgroundColor, int lightMode, boolean isEnableEdgeToEdge, int navBackgroundColor, int navLightMode) {
        // The arguments are reordered: here each color comes before its mode, while
        // applyWindowStyle takes each mode before its color.
        applyWindowStyle(window, lightMode != 0, backgroundColor, isEnableEdgeToEdge, navLightMode != 0, navBackgroundColor);
    }
}
