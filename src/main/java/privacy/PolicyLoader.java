/*
 * Loads privacy-policy text on whatever thread runs it and hands the result to a
 * PrivacyPolicyActivity on the main thread. When a URL is set, run first uses a cached copy of
 * that URL's text if it is under seven days old. Otherwise it downloads fresh text and writes it
 * back to the cache, and if the download fails it falls back to any cached copy. Last comes the
 * bundled asset. Each return path of run makes one call to showPolicyText, which trims the text,
 * clears loading and posts the update that dismisses the dialog and shows the text or a failure
 * message.
 */
package privacy;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.prisario.privacy.PrivacyPolicyActivity;

import app.platform.ActivityTracker;
import app.platform.FileUtils;
import app.platform.Logger;
import app.platform.MainHandler;
import app.platform.dialog.DialogManager;
import app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mix.music.djing.remix.song.R;

public class PolicyLoader implements Runnable {

    /**
     * Set at construction and cleared in showPolicyText before the UI post, so it marks that
     * loading finished, not that the text is on screen.
     */
    public boolean loading;
    public String assetPath;
    public String url;
    /**
     * Must be a PrivacyPolicyActivity when set, since the posted update casts it. It is nulled
     * after the first update, so later posts change nothing.
     */
    public PolicyLoadListener callback;


    public final void showPolicyText(String text) {
        if (text != null) {
            String HEAD = "<span style=\"white-space:pre-line;\">";
            String TAIL = "</span>";
            // Keeps only what lies between the first opening span marker and the last closing tag.
            // With the marker at index 0, start is 36, the marker's length. Without the marker,
            // indexOf gives -1 and start is 35, which fails the check, so the text is kept whole,
            // as it also is when nothing lies between the tags.
            int start = text.indexOf(HEAD) + HEAD.length();
            int end = text.lastIndexOf(TAIL);
            if (start >= HEAD.length() && end > start) {
                text = text.substring(start, end);
            }
        }
        loading = false;
        final String loaded = text;
        // The view work is posted to the main handler because run executes off it. The text is
        // copied into a final local so the lambda can use it.
        MainHandler.getInstance().handler.post(() -> {
            if (callback != null) {
                PrivacyPolicyActivity activity = (PrivacyPolicyActivity) callback;
                DialogManager.dismiss();
                TextView textView = activity.textView;
                // A null or empty result, including the null passed on every failure path, shows
                // the load-failed string.
                if (TextUtils.isEmpty(loaded)) {
                    textView.setText(R.string.privacy_policy_load_failed);
                } else {
                    textView.setText(loaded);
                }
                callback = null;
            }
        });
    }

    @Override
    public void run() {
        // Without the tracked application context neither the cache nor the assets can be reached,
        // so the failure text is shown at once.
        Context context = ActivityTracker.getInstance().application;
        if (context == null) {
            showPolicyText(null);
            return;
        }
        String text = null;
        InputStream inStream = null;
        if (url != null) {
            // retrieve from http
            File cacheFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/"
                    + context.getPackageName() + "/cache/");
            // fall back to the app's external cache dir when the default one can't be created
            if (!cacheFile.exists() && !cacheFile.mkdirs()) {
                // If getExternalCacheDir returns null or throws, cacheFile keeps the default path.
                try {
                    File externalCacheDir = context.getExternalCacheDir();
                    if (externalCacheDir != null) {
                        cacheFile = externalCacheDir;
                    }
                } catch (Exception e) {
                    Logger.error("GiftUtils", e);
                }
            }
            String cachePath = cacheFile.getAbsolutePath() + "/privacy/";
            // The cache file is named by the URL's hashCode, so each URL keeps one cached copy;
            // different URLs with equal hash codes share it.
            File file = new File(cachePath, String.valueOf(url.hashCode()));
            long lastModified;
            String httpText;
            // A missing file counts as modified at time 0, so it always looks stale. 86400 * 7 *
            // 1000 ms is seven days, and a younger cache skips the download.
            lastModified = file.exists() ? file.lastModified() : 0;
            if (System.currentTimeMillis() - lastModified > 86400 * 7 * 1000) {
                // download from http
                File downloadFile = new File(cachePath, url.hashCode() + ".download");
                HttpURLConnection connection = null;
                try {
                    if (Logger.enabled) {
                        Log.i("GiftHttpManager", "loadDataFromUrl:" + url);
                    }
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.connect();
                    // Any status other than 200, a read error or a connection exception leaves
                    // httpText null. That falls through to the cached file and then the asset.
                    if (connection.getResponseCode() == 200) {
                        InputStream httpStream = null;
                        try {
                            httpStream = connection.getInputStream();
                            httpText = AppUtils.loadDataFromFile(httpStream, connection.getContentEncoding());
                        } catch (IOException e) {
                            Logger.error("DefaultHttpConnectionHandler", e);
                            httpText = null;
                        } finally {
                            AppUtils.closeQuietly(httpStream);
                        }
                    } else {
                        httpText = null;
                    }
                } catch (Exception e) {
                    Logger.error("GiftHttpManager", e);
                    httpText = null;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (httpText != null) {
                    FileUtils.createFile(downloadFile.getAbsolutePath(), true);
                    // store to cache dir
                    if (AppUtils.writeToFile(httpText, downloadFile)) {
                        file.delete();
                        downloadFile.renameTo(file);
                    }
                    // The downloaded text is shown even when writing it to the cache failed.
                    showPolicyText(httpText);
                    return;
                }
            }
            // Reached with a fresh cache, or with a stale one after a failed download. An empty
            // file is skipped.
            if (file.exists() && file.length() > 0) {
                try {
                    httpText = AppUtils.loadDataFromFile(new FileInputStream(file), null);
                    if (httpText != null) {
                        showPolicyText(httpText);
                        return;
                    }
                } catch (FileNotFoundException e) {
                    Logger.error("IOUtil", e);
                }
            }
        }
        // Last resort, and the only source when url is null.
        if (assetPath != null) {
            try {
                inStream = context.getAssets().open(assetPath);
                text = AppUtils.loadDataFromFile(inStream, null);
            } catch (IOException e) {
                Logger.error("IOUtil", e);
            } finally {
                AppUtils.closeQuietly(inStream);
            }
        }
        showPolicyText(text);
    }

    /**
     * Either source may be null. With both null, run shows the failure text.
     */
    public PolicyLoader(String assetPath, String url) {
        loading = true;
        this.assetPath = assetPath;
        this.url = url;
    }


}
