/*
 * Builds the list of audio files from the MediaStore on a background thread and delivers it to the
 * callback on the main thread. The mediaObserver starts a ScanRunnable only when state moves from
 * idle to running; a change that arrives mid-scan just marks state invalidated. Each scan posts a
 * ScanResultPublisher, which sets scanDone and calls the callback. It then posts a ScanTrigger,
 * which either starts another scan or returns state to idle. The state field is the value shared
 * by the observer, the worker and the main thread.
 */
package app.media.scan;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.mix.data.AudioItem;

import app.mix.AppConstants;
import app.playlist.AudioDataManager;
import app.platform.ActivityTracker;
import app.platform.thread.BackgroundExecutor;
import app.platform.Callback;
import app.platform.FileUtils;
import app.platform.Logger;
import app.platform.MainHandler;
import app.util.AppUtils;
import privacy.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioScanner extends AudioScanBase {
    static final int STATE_IDLE = 0;
    static final int STATE_RUNNING = 1;
    /** The media store changed while a scan was running. */
    static final int STATE_INVALIDATED = 2;
    /**
     * Moves from IDLE to RUNNING when the observer starts a scan and from RUNNING to INVALIDATED
     * when a change arrives mid-scan. ScanTrigger sets it back to RUNNING or to IDLE.
     */
    public final AtomicInteger state = new AtomicInteger();
    /**
     * Set once a result has been delivered. Later scans pass it to PathFilter as noTimeout, so
     * they check every path however long they take.
     */
    public boolean scanDone;

    /** Queries the media store for audio files and publishes the result on the main thread. */
    public final class ScanRunnable implements Runnable {
        final AudioScanner owner = AudioScanner.this;

        @Override public void run() {
            long tStart = SystemClock.elapsedRealtime();
            List result = new ArrayList();
            Cursor cursor = null;
            PathFilter filter = new PathFilter(scanDone, 10000L);
            try {
                Application ctx = ActivityTracker.getInstance().application;
                // The selection excludes rows of size 0. The projection order fixes the column
                // indices read below: 0 id, 1 title, 2 album, 3 album id, 4 artist, 5 data, 6
                // duration, 7 date modified, 8 size.
                cursor = ctx.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                            MediaStore.Audio.AudioColumns._ID,
                            MediaStore.Audio.AudioColumns.TITLE,
                            MediaStore.Audio.AudioColumns.ALBUM,
                            MediaStore.Audio.AudioColumns.ALBUM_ID,
                            MediaStore.Audio.AudioColumns.ARTIST,
                            MediaStore.Audio.AudioColumns.DATA,
                            MediaStore.Audio.AudioColumns.DURATION,
                            MediaStore.Audio.AudioColumns.DATE_MODIFIED,
                            MediaStore.Audio.AudioColumns.SIZE,
                        },
                        MediaStore.Audio.AudioColumns.SIZE + ">0",
                        null, null);
                String fixPath = AppUtils.getMusicDirectory();
                String[] whitelistDirs = AppConstants.WHITELIST_DIRS;
                // Each whitelisted folder adds its app sub-path and, if WHITELIST_ALIASES maps
                // that path, its alias too; this is why room is made for twice the folder count.
                List<String> whitelist = new ArrayList<>(whitelistDirs.length * 2);
                for (int i = 0; i < whitelistDirs.length; i++) {
                    String dir = AppUtils.getAppSubPath(whitelistDirs[i]);
                    whitelist.add(dir);
                    Map<String, String> aliases = AppConstants.WHITELIST_ALIASES;
                    if (!aliases.isEmpty()) {
                        String alias = aliases.get(dir);
                        if (alias != null) {
                            whitelist.add(alias);
                        }
                    }
                }
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String data = cursor.getString(5);
                        // Inside a do-while, continue jumps to the moveToNext condition, so
                        // skipped rows still advance the cursor.
                        if (data == null) continue;
                        if (Build.VERSION.SDK_INT >= 30) {
                            data = AppUtils.matchPrefix(fixPath, data);
                        }
                        boolean isMusicDir = false;
                        for (String prefix : whitelist) {
                            if (data.startsWith(prefix)) {
                                isMusicDir = true;
                                break;
                            }
                        }
                        // For example, a 40 KB, three-minute file outside the whitelist is
                        // dropped, while any file under a whitelisted prefix is kept whatever its
                        // size or duration.
                        int duration = cursor.getInt(6);
                        // Outside the whitelisted folders, skip files under 50 KB or shorter than 5 s.
                        if (isMusicDir || (cursor.getLong(8) >= 1024 * 50 && duration >= 5000)) {
                            // Paths that PathFilter rejects are skipped; once the filter has timed
                            // out, every remaining path is accepted without a check.
                            if (!filter.accept(data)) {
                                continue;
                            }
                            String title = null;
                            // Whitelisted files always take their title from the file name. Other
                            // files use the TITLE column and fall back to the file name when it is
                            // empty.
                            if (!isMusicDir) {
                                title = cursor.getString(1);
                            }
                            if (TextUtils.isEmpty(title)) {
                                title = FileUtils.getFileName(data);
                            }
                            String album = cursor.getString(2);
                            if (TextUtils.isEmpty(album)) album = "Unknown";
                            String artist = cursor.getString(4);
                            if (TextUtils.isEmpty(artist)) artist = "Unknown";
                            long dateAdded = cursor.getLong(7);
                            // Scale the timestamp up to 13 digits (milliseconds).
                            if (dateAdded > 0) {
                                // Example: 1,600,000,000 has a log10 of about 9.2, so digits is 3
                                // and the value becomes 1,600,000,000,000. A value that already
                                // has 13 digits gives digits 0 and is left unchanged.
                                int digits = 12 - (int) (Math.log10(dateAdded));
                                if (digits > 0) dateAdded *= (int) Math.pow(10, digits);
                            }
                            AudioItem item = new AudioItem();
                            item.id = cursor.getLong(0);
                            item.title = title;
                            item.album = album;
                            item.albumId = cursor.getLong(3);
                            item.artist = artist;
                            item.path = data;
                            item.duration = duration;
                            item.date = dateAdded;
                            item.folderPath = FileUtils.getFolderPath(data);
                            result.add(item);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Items added before the failure stay in result and are still published.
                Logger.error(getClass().getSimpleName(), e);
            } finally {
                ViewUtils.closeCursor(cursor);
            }
            // Keep known items that the MediaStore query missed.
            AudioDataManager dataManager = AudioDataManager.getInstance();
            ArrayList localItems;
            // The copy is taken while holding the audioItems lock, so the merge below iterates
            // over the copy rather than over the shared list.
            synchronized (dataManager.audioItems) {
                localItems = new ArrayList<>(dataManager.audioItems);
            }
            for (Object localItem : localItems) {
                AudioItem item = (AudioItem) localItem;
                // A known item is re-added only when FileUtils.isValid accepts its path and result
                // does not already contain an equal item.
                if (FileUtils.isValid(item.path) && !result.contains(item)) {
                    result.add(item);
                }
            }
            long elapsed = SystemClock.elapsedRealtime() - tStart;
            MainHandler.getInstance().handler.post(new ScanResultPublisher(this, result));
            // The trigger runs no sooner than six seconds after the scan began. A 1,500 ms scan
            // waits 4,500 ms more; an 8,000 ms scan gets a delay of 0.
            MainHandler.getInstance().handler.postDelayed(new ScanTrigger(this, filter), Math.max(0L, 6000L - elapsed));
        }
    }

    /** Validates paths; after ten seconds of scanning it accepts them unchecked, unless noTimeout is set. */
    public final class PathFilter {
        public final boolean noTimeout;
        public boolean timedOut;
        public long startTime;

        public PathFilter(boolean noTimeout, long timeout) {
            this.noTimeout = noTimeout;
            this.startTime = SystemClock.elapsedRealtime();
        }

        /**
         * Returns FileUtils.isValid for the path until more than ten seconds have passed since
         * construction. The call that detects the timeout sets timedOut but still checks its own
         * path; later calls return true without checking. A timed-out filter makes ScanTrigger
         * start another scan.
         */
        public boolean accept(String data) {
            if (noTimeout) return FileUtils.isValid(data);
            if (timedOut) return true;
            if (startTime == 0) startTime = SystemClock.elapsedRealtime();
            else if (SystemClock.elapsedRealtime() - startTime > 10000L) timedOut = true;
            return FileUtils.isValid(data);
        }
    }

    public final ContentObserver mediaObserver = new ContentObserver((android.os.Handler) null) {
        @Override public void onChange(boolean selfChange) {
            if (selfChange) return;
            // Only one caller can win the IDLE-to-RUNNING exchange and start a worker. During a
            // scan, a change marks state INVALIDATED so that ScanTrigger rescans. While state is
            // already INVALIDATED, a change does nothing.
            if (state.compareAndSet(STATE_IDLE, STATE_RUNNING)) {
                BackgroundExecutor.getInstance().execute(new ScanRunnable());
            } else {
                state.compareAndSet(STATE_RUNNING, STATE_INVALIDATED);
            }
        }
    };

    public boolean ready;

    public AudioScanner(Callback<List<AudioItem>> callback) {
        super(callback);
    }

}
