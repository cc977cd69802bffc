/*
 * Acts as an uncaught-exception handler. When it is enabled and has a Context, it saves the
 * throwable's stack trace as a text file in a per-package error folder under the public Documents
 * directory, then ends the process. Below API 30 the file is written directly by path. From API 30
 * the same file is created through MediaStore and written through the content resolver.
 */
package app.platform;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import privacy.ViewUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class CrashLogger implements Thread.UncaughtExceptionHandler  {
    public static volatile CrashLogger instance;
    /**
     * Both enabled and context must be set for a report to be written; otherwise the handler only
     * ends the process.
     */
    public boolean enabled;
    public Context context;

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (enabled && e != null) {
            String crashReport = ViewUtils.getStackTraceString(e);
            Context context = this.context;
            if (context != null && crashReport != null) {
                
                // The file name comes from the crash time to the second, so two crashes within the
                // same second produce the same name.
                String parentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + context.getPackageName() + "/error/";
                
                long timestamp = System.currentTimeMillis();
                String title = "Crash_" + TimeFormatter.format(timestamp, "yyyy_MM_dd_HH_mm_ss");
                File file = new File(parentPath, title + ".txt");
                String path = file.getAbsolutePath();
                
                // Direct file access to the shared folder is used only below API 30; newer
                // versions go through MediaStore.
                if (Build.VERSION.SDK_INT < 30) {
                    FileUtils.createFile(path, true);
                    ViewUtils.writeStringToFile(crashReport, file);
                    
                } else {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.TITLE, title);
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                    // MediaStore needs the folder relative to the storage root; when
                    // getRelativePath returns the path unchanged, no relative folder could be
                    // found and nothing is written on this branch.
                    String relativePath = FileUtils.getRelativePath(path);
                    if (!TextUtils.equals(path, relativePath)) {
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                        values.put(MediaStore.MediaColumns.SIZE, crashReport.getBytes().length);
                        values.put(MediaStore.MediaColumns.DATE_ADDED, timestamp);
                        values.put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp);
                        values.put(MediaStore.MediaColumns.DATE_EXPIRES, timestamp + 86400000L);
                        // IS_PENDING hides the entry from other apps while it is written;
                        // DATE_EXPIRES, one day of milliseconds after the crash, lets an entry
                        // that is never finished be removed later.
                        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                        ContentResolver resolver = context.getContentResolver();
                        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                        if (uri != null) {
                            byte[] bytes = crashReport.getBytes();
                            ByteArrayInputStream in = null;
                            OutputStream out = null;
                            try {
                                out = resolver.openOutputStream(uri);
                                in = new ByteArrayInputStream(bytes);
                                ViewUtils.copyStream(in, out, null, null);
                            } catch (IOException ex) {
                                Logger.error("IOUtil", ex);
                            } finally {
                                ViewUtils.closeQuietly(in);
                                ViewUtils.closeQuietly(out);
                            }
                            // The entry is published by clearing IS_PENDING and removing the
                            // expiry even when the copy threw, so a shortened file can remain.
                            values.clear();
                            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                            values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
                            resolver.update(uri, values, null, null);
                            
                        }
                    }
                }
                
            }
        }
        
        // This method passes the throwable to no other handler before ending the process.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
