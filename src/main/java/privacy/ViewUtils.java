/*
 * Static helpers used across the app, grouped under the comment headings: consent and click
 * gating, flag and size checks, unit conversion and text, keyboard, colours and drawables,
 * dialogs, intents, app folders, streams and database cleanup, media store insert and lookup, and
 * the ClipSegment lists that ClipSource.write takes. Many public methods only forward to one
 * implementation, so a change to that implementation reaches every alias. The only mutable state
 * is lastClickTime, guarded by the class lock in isClickAllowed. The folder getters create their
 * folder on every call.
 */
package privacy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.TextViewCompat;

import com.prisario.mix.service.RecordService;
import com.prisario.ringtone.entity.Audio;

import app.platform.ActivityTracker;
import app.platform.ItemPredicate;
import app.platform.Logger;
import app.platform.MaxLengthFilter;
import app.platform.TimeFormatter;
import app.platform.ToastUtils;
import app.platform.dialog.AlertDialogUtil;
import app.platform.dialog.DialogManager;
import app.ringtone.prefs.PreferenceHelper;
import app.startup.StartupManager;
import app.util.AppUtils;
import lib.core.app.audio.edit.ClipSegment;
import lib.core.app.audio.edit.ClipSource;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import mix.music.djing.remix.song.R;

/**
 * The app's view, file, media and privacy helpers.
 */
public final class ViewUtils {

    // Clicks closer together than this are ignored.
    private static final long CLICK_INTERVAL = 500L;
    /**
     * Shared by every caller of isClickAllowed, so a click on one screen can block a click on
     * another within the interval. 0 means no click has been allowed yet.
     */
    private static long lastClickTime;

    /**
     * Lower case and without a dot. isAudioFormat lower-cases its input before matching.
     */
    private static final String[] AUDIO_FORMATS = {"mp3", "wav", "aac", "m4a", "flac", "ogg", "amr", "wma", "mid", "midi", "opus", "3gp"};

    // ---- privacy and gates ----

    /**
     * The consent that StartupTask records on the first start, kept by StartupManager.
     */
    public static boolean isPrivacyAccepted() {
        // Reads the stored consent on every call. Nothing is cached here.
        return StartupManager.getInstance().consent.isConsent();
    }

    public static boolean isPrivacyAgreed() {
        // Same answer as isPrivacyAccepted, as is isConsentGiven.
        return isPrivacyAccepted();
    }

    public static boolean isConsentGiven() {
        return isPrivacyAccepted();
    }

    /**
     * Guards against double taps: false when the last allowed click is less than 500 ms ago.
     */
    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        // Example: lastClickTime 10000 and now 10300 give 300 < 500, so the click is refused and
        // lastClickTime stays 10000. The window therefore runs from the last allowed click, not
        // the last attempt.
        if (lastClickTime != 0 && now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * The record settings can be changed only while no recording runs.
     */
    public static boolean isRecordAllowed() {
        // Reads RecordService's static recording flag, so it is true exactly while no recording is
        // running.
        return !RecordService.recording;
    }

    // ---- flags, sizes and indexes ----

    public static boolean hasFlag(int flags, int flag) {
        // True when any bit of flag is set. Example: flags 0b0110 and flag 0b0011 share bit 1,
        // giving true.
        return (flags & flag) != 0;
    }

    public static int addFlags(int flags, int flag) {
        return flags | flag;
    }

    public static int removeFlags(int flags, int flag) {
        // Example: flags 0b0111 with flag 0b0010 gives 0b0101. Bits not in flag are kept.
        return flags & ~flag;
    }

    public static boolean isSdkAtLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    public static boolean hasNotificationChannels() {
        // Notification channels exist from API 26 (O).
        return isSdkAtLeast(Build.VERSION_CODES.O);
    }

    // content:// Uris through the FileProvider are needed from Android N.
    public static boolean useFileProvider() {
        return isSdkAtLeast(Build.VERSION_CODES.N);
    }

    public static int sizeOf(Collection<?> items) {
        // A null collection counts as 0, so callers need no null check. The counting aliases below
        // all go through here.
        return items == null ? 0 : items.size();
    }

    public static int sizeOf(float[] items) {
        return items == null ? 0 : items.length;
    }

    public static int size(Collection<?> items) {
        return sizeOf(items);
    }

    public static int count(Collection<?> items) {
        return sizeOf(items);
    }

    public static int countOf(Collection<?> items) {
        return sizeOf(items);
    }

    public static int countDenied(List<String> deniedPermissions) {
        return sizeOf(deniedPermissions);
    }

    public static boolean isEmpty(Collection<?> items) {
        return sizeOf(items) == 0;
    }

    public static boolean isOutOfRange(List<?> items, int index) {
        // Catches a null list, a negative index or one at or past the size. Example: for size 3,
        // indexes 0 to 2 are valid and 3 is out.
        return items == null || index < 0 || index >= items.size();
    }

    public static boolean isInvalidIndex(List<?> items, int index) {
        return isOutOfRange(items, index);
    }

    public static boolean isIndexInvalid(List<?> items, int index) {
        return isOutOfRange(items, index);
    }

    public static boolean isOutOfBounds(List<?> items, int index) {
        return isOutOfRange(items, index);
    }

    public static boolean isNearlyEqual(float a, float b) {
        // An absolute tolerance of 1e-6. For magnitudes of about 16 and above, neighbouring floats
        // lie further apart than that, so only exactly equal values pass.
        return Math.abs(a - b) < 0.000001f;
    }

    public static boolean isEqual(float a, float b) {
        return isNearlyEqual(a, b);
    }

    public static boolean isFloatEqual(float a, float b) {
        return isNearlyEqual(a, b);
    }

    public static boolean floatEquals(float a, float b) {
        return isNearlyEqual(a, b);
    }

    // ---- lists ----

    public static <T> ArrayList<T> singletonList(T item) {
        // Returns a new mutable list of one element. A null item is stored as an element.
        ArrayList<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    public static <T> ArrayList<T> listOf(T item) {
        return singletonList(item);
    }

    public static <T> ArrayList<T> toList(T item) {
        return singletonList(item);
    }

    public static <T> ArrayList<T> wrapItem(T item) {
        return singletonList(item);
    }

    /**
     * Removes through the iterator, so removing while looping is allowed. The collection must
     * support Iterator.remove. Returns whether anything was removed.
     */
    public static <T> boolean removeIf(Collection<T> items, ItemPredicate<? super T> predicate) {
        boolean removed = false;
        Iterator<T> it = items.iterator();
        while (it.hasNext()) {
            if (predicate.test(it.next())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    public static String listToString(List<?> items) {
        // String.valueOf gives "null" for a null list.
        return String.valueOf(items);
    }

    // ---- dimensions and text ----

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. Example: 24 dp at density 2.625
        // is 63.0, giving 63. 1 dp at density 1.5 is 1.5, giving 2.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // Same rounding as dpToPx, but scaled by the font scale as well, so the user's text size
        // setting applies.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    // The baseline that centres the paint's text vertically on centerY.
    public static float getTextBaseline(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative and descent positive. Example: ascent -30 and descent 8 put the
        // baseline at centerY + 11.
        return centerY - (metrics.ascent + metrics.descent) / 2f;
    }

    /**
     * The view's text; raw keeps it as typed, otherwise it is trimmed.
     */
    public static String getText(TextView view, boolean raw) {
        // A null view or null text gives an empty string, never null.
        CharSequence text = view == null ? null : view.getText();
        if (text == null) {
            return "";
        }
        return raw ? text.toString() : text.toString().trim();
    }

    // Input longer than maxLength is cut, with a toast.
    public static void setMaxLength(TextView view, int maxLength) {
        // Replaces any filters already set on the view.
        view.setFilters(new InputFilter[]{new MaxLengthFilter(view.getContext(), maxLength)});
    }

    public static void limitLength(TextView view, int maxLength) {
        setMaxLength(view, maxLength);
    }

    public static CharSequence highlightKeyword(String text, String keyword, int color) {
        // A null text comes back as null. A null or empty keyword returns the text without spans.
        if (text == null || keyword == null || keyword.isEmpty()) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        // Matching on lower-cased copies makes the search case-insensitive. The spans reuse those
        // indexes on the original text, which holds while lower-casing keeps the length.
        String lower = text.toLowerCase(Locale.getDefault());
        String key = keyword.toLowerCase(Locale.getDefault());
        int index = lower.indexOf(key);
        while (index >= 0) {
            span.setSpan(new ForegroundColorSpan(color), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after each match, so matches never overlap. Example: "aaa" with
            // keyword "aa" gets one span, over 0 to 2.
            index = lower.indexOf(key, index + key.length());
        }
        return span;
    }

    public static String formatDuration(int duration) {
        return TimeFormatter.format(duration);
    }

    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    public static String formatFileSize(Context context, long size) {
        return formatSize(context, size);
    }

    public static String formatInfo(Context context, long size) {
        return formatSize(context, size);
    }

    public static String getStackTraceString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        // printStackTrace also writes the causes and suppressed exceptions.
        throwable.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }

    public static String stackTraceToString(Throwable throwable) {
        return getStackTraceString(throwable);
    }

    // ---- keyboard ----

    public static void showKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the service or the view is missing.
        if (imm != null && view != null) {
            // The input method shows for the focused view, so focus is requested first.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(View view, Context context) {
        showKeyboard(view, context);
    }

    public static void showNotice(View view, Context context) {
        showKeyboard(view, context);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing service does nothing. The keyboard is hidden through the view's
        // window token.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(View view, Context context) {
        hideKeyboard(view, context);
    }

    // ---- colours and drawables ----

    /**
     * The colour laid over the base colour; over a transparent base the colour stays as it is.
     */
    public static int mixColor(int base, int color) {
        // compositeColors draws its first argument over its second. Example: 0x80FFFFFF over
        // opaque black gives about 0xFF808080.
        return ColorUtils.compositeColors(color, base);
    }

    public static int applyAlpha(int base, int color) {
        return mixColor(base, color);
    }

    // Before Android M the status bar icons can't turn dark, so bar colours get a 20% black overlay.
    public static int getBarColor(int color) {
        // Alpha 0x33 is 51 of 255, which is 20%.
        return isSdkAtLeast(Build.VERSION_CODES.M) ? color : ColorUtils.compositeColors(0x33000000, color);
    }

    public static Drawable createSelector(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        // The selected state shares the pressed colour. The empty state set matches anything, so
        // it has to stay last, because the first matching entry wins.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(pressedColor));
        drawable.addState(new int[0], new ColorDrawable(normalColor));
        return drawable;
    }

    public static Drawable createPressedDrawable(int normalColor, int pressedColor) {
        return createSelector(normalColor, pressedColor);
    }

    public static Drawable createRippleDrawable(int normalColor, int rippleColor) {
        // A transparent normal colour gives no content layer. With no mask either, the ripple is
        // drawn unbounded.
        Drawable content = normalColor == Color.TRANSPARENT ? null : new ColorDrawable(normalColor);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, null);
    }

    // A rounded rectangle in the normal colour with a ripple; the radius is in dp.
    public static Drawable createRippleDrawable(int normalColor, int rippleColor, int radius) {
        GradientDrawable content = new GradientDrawable();
        // The dp radius is converted with the system display metrics rather than a context's.
        // Example: 8 dp at density 3 is 24 px.
        content.setCornerRadius(radius * Resources.getSystem().getDisplayMetrics().density);
        content.setColor(normalColor);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, null);
    }

    public static Drawable createTintedDrawable(int normalColor, int rippleColor, int radius) {
        return createRippleDrawable(normalColor, rippleColor, radius);
    }

    public static Drawable createRoundBackground(int normalColor, int rippleColor) {
        GradientDrawable content = new GradientDrawable();
        content.setShape(GradientDrawable.OVAL);
        content.setColor(normalColor);
        GradientDrawable mask = new GradientDrawable();
        mask.setShape(GradientDrawable.OVAL);
        mask.setColor(Color.WHITE);
        // The white oval mask confines the ripple to the circle. Only the mask's alpha matters.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask);
    }

    public static Drawable createRoundDrawable(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        // This radius is already in pixels, unlike the dp radius of the ripple and progress
        // helpers.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable createRoundedDrawable(float radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setColor(fillColor);
        return drawable;
    }

    // A rounded progress track: background colour and progress colour, the radius in dp.
    public static Drawable createProgressDrawable(int backgroundColor, int progressColor, int radius) {
        float r = radius * Resources.getSystem().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(r);
        background.setColor(backgroundColor);
        GradientDrawable progress = new GradientDrawable();
        progress.setCornerRadius(r);
        progress.setColor(progressColor);
        // The clip drawable reveals the progress layer from the start edge by its level. The ids
        // below let ProgressBar find the track and the fill.
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{background, new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL)});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    public static void setEditTextColors(EditText editText, int textColor, int highlightColor) {
        editText.setTextColor(textColor);
        // The hint is drawn at alpha 0x80 (about half) and the selection at 0x66 (40%).
        editText.setHintTextColor(ColorUtils.setAlphaComponent(textColor, 0x80));
        editText.setHighlightColor(ColorUtils.setAlphaComponent(highlightColor, 0x66));
        // The underline background is tinted with the highlight colour.
        editText.setBackgroundTintList(ColorStateList.valueOf(highlightColor));
    }

    public static void applyEditTextStyle(EditText editText, int textColor, int highlightColor) {
        setEditTextColors(editText, textColor, highlightColor);
    }

    public static void tintEditText(EditText editText, int textColor, int highlightColor) {
        setEditTextColors(editText, textColor, highlightColor);
    }

    /**
     * Long titles shrink to fit, from the layout's text size down to 12 sp.
     */
    public static void applyTitleStyle(Activity activity, TextView titleView) {
        int max = (int) titleView.getTextSize();
        int min = Math.min(max, sp2px(activity, 12f));
        // When the layout size is already 12 sp or smaller, min equals max and auto-size is left
        // off.
        if (min >= max) {
            return;
        }
        // Example: a 60 px title with 12 sp at scaled density 3 (36 px) shrinks in 1 px steps
        // between 36 and 60 px.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleView, min, max, 1, TypedValue.COMPLEX_UNIT_PX);
    }

    /**
     * A null audio gets the music icon.
     */
    public static int iconResOf(Audio audio) {
        // Ringtone types are 8, 4 and 2; 1 is plain music.
        return audio != null && audio.ringtoneType > 1 ? R.drawable.vector_ringtone : R.drawable.vector_music_icon;
    }

    public static int getPlayIconResource(Audio audio) {
        return iconResOf(audio);
    }

    // ---- dialogs ----

    public static AlertDialogUtil.AlertDialogBuilder createDialogBuilder(Context context) {
        return AppUtils.buildImageConfig(context);
    }

    public static AlertDialogUtil.AlertDialogBuilder newAlertDialog(Context context) {
        return createDialogBuilder(context);
    }

    public static void dismissDialog(AlertDialogUtil.AlertDialogBuilder builder, Activity activity) {
        DialogManager.dismiss(activity, builder);
    }

    // ---- intents ----

    public static void openGooglePlayBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Tries the Play Store app first. If it is not installed, the intent is sent again without
        // a package so any handler can open the url. If that also fails, the error is only logged.
        intent.setPackage("com.android.vending");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Logger.error("ViewUtils", ex);
            }
        }
    }

    private static Uri getAudioUri(Context context, Audio audio) {
        File file = new File(audio.path);
        if (useFileProvider()) {
            return FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
        }
        return Uri.fromFile(file);
    }

    public static void shareAudio(Activity activity, Audio audio) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, getAudioUri(activity, audio));
            // Lets the receiving app read the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        } catch (Exception e) {
            ToastUtils.show(activity, 0, activity.getString(R.string.share_failed));
            Logger.error("ViewUtils", e);
        }
    }

    public static void share(Activity activity, Audio audio) {
        shareAudio(activity, audio);
    }

    public static void openWith(Activity activity, Audio audio) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(getAudioUri(activity, audio), "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show(activity, 0, activity.getString(R.string.failed));
            Logger.error("ViewUtils", e);
        }
    }

    // ---- folders ----

    private static String dir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // The path is returned whether or not the folders could be created.
            file.mkdirs();
        }
        return path;
    }

    /**
     * The app's private data folder (transcode and temp files).
     */
    public static String getDataDir() {
        Context context = ActivityTracker.getInstance().application;
        File file = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, so internal storage
        // is used instead.
        if (file == null) {
            file = context.getFilesDir();
        }
        // The trailing slash lets callers append names directly, as getTempDir does.
        return dir(file.getAbsolutePath() + "/");
    }

    public static String getTempDir() {
        // A temp/ folder inside the data folder. ClipSource.write puts its temp_write file here.
        return dir(getDataDir() + "temp/");
    }

    // Cut ringtones and merges.
    public static String getRingtoneDir() {
        // Created under AppUtils.getAppDirectory whenever it is missing, as is the Mix folder
        // below.
        return dir(AppUtils.getAppDirectory() + "Ringtone/");
    }

    public static String getSaveDirectory() {
        return getRingtoneDir();
    }

    public static String getOutputDir() {
        return getRingtoneDir();
    }

    public static String getMixDir() {
        return dir(AppUtils.getAppDirectory() + "Mix/");
    }

    // The folder that the DJ recordings of the named folder ("Output", "Beat") are saved in.
    public static String resolveFolder(String folder) {
        // A null folder name means "Output".
        return AppUtils.getAppSubPath(folder == null ? "Output" : folder);
    }

    public static String getSortOrder() {
        // Sort type 6 lists by title (the A–Z index bar follows it); the others list the newest first.
        return PreferenceHelper.getInstance().getSortType() == 6 ? " order by title collate nocase asc" : " order by date desc";
    }

    // ---- files and streams ----

    public static boolean isAudioFormat(String extension) {
        if (extension == null) {
            return false;
        }
        // Lower-cases with the ENGLISH locale so the result does not depend on the device
        // language.
        String ext = extension.toLowerCase(Locale.ENGLISH);
        for (String format : AUDIO_FORMATS) {
            if (format.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    // From the name's extension; "audio/*" when there is none.
    public static String getMimeType(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
            if (mime != null) {
                return mime;
            }
        }
        return "audio/*";
    }

    public static String mimeTypeOf(String name) {
        return getMimeType(name);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are logged and swallowed, which suits finally blocks.
                closeable.close();
            } catch (Exception e) {
                Logger.error("IOUtil", e);
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeCursor(Cursor cursor) {
        closeQuietly(cursor);
    }

    /**
     * Ends the open transaction, which commits it when it was marked successful.
     */
    public static void endTransaction(SQLiteDatabase database) {
        if (database != null) {
            try {
                // Only ends an open transaction, so calling this twice, or with no transaction,
                // does nothing more.
                if (database.inTransaction()) {
                    // If setTransactionSuccessful was not called first, the transaction's changes
                    // are rolled back.
                    database.endTransaction();
                }
            } catch (Exception e) {
                Logger.error("DBManager", e);
            }
        }
    }

    public static void closeDatabase(SQLiteDatabase database) {
        // Only ends an open transaction and leaves the database open.
        endTransaction(database);
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return copyStream(in, out, null, null);
    }

    /**
     * Copies until the end of the input or until cancel is set; buffer may be null.
     */
    public static long copyStream(InputStream in, OutputStream out, byte[] buffer, AtomicBoolean cancel) throws IOException {
        // Uses an 8192-byte buffer when none is given. Passing one lets a caller reuse it across
        // copies.
        byte[] bytes = buffer != null ? buffer : new byte[8192];
        long total = 0;
        int count;
        // cancel is checked before each read, so cancelling stops within one buffer. The partial
        // copy is still flushed and its byte count returned, with no exception.
        while ((cancel == null || !cancel.get()) && (count = in.read(bytes)) != -1) {
            out.write(bytes, 0, count);
            total += count;
        }
        out.flush();
        return total;
    }

    public static boolean writeStringToFile(String text, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Writes UTF-8 bytes and replaces any existing content of the file.
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.error("IOUtil", e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    // ---- media store ----

    /**
     * Inserts the audio's row into the media store before its file is written; null on failure.
     */
    public static Uri insertAudio(Context context, Audio audio) {
        File file = new File(audio.path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, audio.title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, audio.mimeType != null ? audio.mimeType : getMimeType(file.getName()));
        values.put(MediaStore.Audio.AudioColumns.ARTIST, audio.artist);
        values.put(MediaStore.Audio.AudioColumns.ALBUM, audio.album);
        // The media store keeps DATE_ADDED in seconds, and dateAdded is divided by 1000, so it is
        // taken as milliseconds.
        values.put(MediaStore.MediaColumns.DATE_ADDED, audio.dateAdded / 1000);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
        if (isSdkAtLeast(Build.VERSION_CODES.Q)) {
            // From Q, the folder is given as RELATIVE_PATH under external storage. Example: root
            // R/ and file R/Music/Cuts/a.mp3 give Music/Cuts/. Files outside that root fall back
            // to Music/.
            String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            String parent = file.getParent() + "/";
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, parent.startsWith(root) ? parent.substring(root.length()) : Environment.DIRECTORY_MUSIC + "/");
        } else {
            // Before Q, the absolute path goes into the DATA column instead.
            values.put(MediaStore.MediaColumns.DATA, audio.path);
        }
        try {
            // Returns the new row's Uri. Any exception is logged and gives null.
            return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Logger.error("ViewUtils", e);
            return null;
        }
    }

    /**
     * The file path of the media store entry with this display name and size; null when none.
     */
    public static String findPath(Context context, String name, long size) {
        Cursor cursor = null;
        try {
            // Searches all external files by exact display name and byte size. When several rows
            // match, the first one returned wins.
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.MediaColumns.DATA},
                    MediaStore.MediaColumns.DISPLAY_NAME + " = ? and " + MediaStore.MediaColumns.SIZE + " = ?",
                    new String[]{name, String.valueOf(size)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.error("ViewUtils", e);
        } finally {
            // Closed in finally, so it is also closed after the early return.
            closeCursor(cursor);
        }
        return null;
    }

    // ---- clip segments ----

    /**
     * keepInside: the part from start to end; otherwise the parts before start and after end.
     */
    public static List<ClipSegment> buildSegments(ClipSource source, int start, int end, int length, boolean keepInside) {
        List<ClipSegment> segments = new ArrayList<>();
        if (keepInside) {
            // Example: length 10000, start 2000, end 5000. Keeping the inside gives one segment of
            // 3000 from 2000. Otherwise the segments are 0 for 2000 and 5000 for 5000. Empty parts
            // are dropped, so start 0 leaves only the tail.
            addSegment(segments, source, start, end);
        } else {
            addSegment(segments, source, 0, start);
            addSegment(segments, source, end, length);
        }
        return segments;
    }

    /**
     * The source with the given segments pasted in at start.
     */
    public static List<ClipSegment> insertSegments(ClipSource source, int start, int length, List<ClipSegment> inserted) {
        List<ClipSegment> segments = new ArrayList<>();
        // Example: start 3000 and length 8000 give 0 to 3000, then the inserted segments, then
        // 3000 to 8000.
        addSegment(segments, source, 0, start);
        if (inserted != null) {
            segments.addAll(inserted);
        }
        // to is an end position here, so this tail runs length minus start ms from start.
        addSegment(segments, source, start, length);
        return segments;
    }

    private static void addSegment(List<ClipSegment> segments, ClipSource source, int from, int to) {
        // Empty or reversed ranges (to ≤ from) are skipped, so no zero-length segment reaches
        // ClipSource.write.
        if (to > from) {
            segments.add(new ClipSegment(source, from, to - from));
        }
    }
}
