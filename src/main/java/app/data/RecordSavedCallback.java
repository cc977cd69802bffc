package app.data;

import android.database.Cursor;
import android.provider.MediaStore;

import com.prisario.mix.data.AudioItem;

import app.platform.ActivityTracker;
import app.platform.Callback;
import app.platform.FileUtils;
import app.platform.ToastUtils;
import app.playlist.AudioDataManager;
import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

/**
 * Puts a saved recording into the library at once, with the length the recorder measured, so that
 * it is listed before the media store has scanned it.
 */
public class RecordSavedCallback implements Callback<String> {
    public final AudioDataManager manager;
    public final long duration;

    public RecordSavedCallback(AudioDataManager manager, long duration) {
        this.manager = manager;
        this.duration = duration;
    }

    @Override
    public void onResult(String path) {
        if (path == null) {
            ToastUtils.showToast(ActivityTracker.getInstance().application, R.string.failed);
            return;
        }
        AudioItem item = new AudioItem();
        item.title = FileUtils.getTitle(path);
        item.album = "Unknown";
        item.artist = "Unknown";
        item.path = path;
        item.duration = (int) duration;
        item.date = System.currentTimeMillis();
        item.folderPath = FileUtils.getFolderPath(path);
        // The media store's id, so that its scans take the item for this one.
        Cursor cursor = ActivityTracker.getInstance().application.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            item.id = cursor.getLong(0);
        }
        ViewUtils.closeCursor(cursor);
        if (!manager.audioItems.contains(item)) {
            manager.audioItems.add(item);
        }
        manager.save();
    }
}
