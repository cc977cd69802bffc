/*
 * Output target used before API level R. It inserts a MediaStore record for the Audio and writes
 * to its path with a FileOutputStream. On finish it either stores the size and supplied values in
 * the record, or deletes the record, the file and the cached entry.
 */
package app.audio.output;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.prisario.ringtone.entity.Audio;

import app.platform.FileUtils;
import app.audio.clip.PlaylistManager;
import app.playlist.AudioDataManager;
import privacy.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileOutput implements OutputTarget {
    public Audio audio;
    /**
     * Set by openPath or openStream. While it is null, finish only closes the stream.
     */
    public Uri uri;
    public OutputStream stream;

    public FileOutput(Audio audio) {
        this.audio = audio;
    }

    @Override
    public void finish(Context context, ContentValues values, boolean success) {
        // Closed before the size is read, so the length counts every written byte.
        ViewUtils.closeQuietly(stream);
        if (uri == null) {
            return;
        }

        // stream关闭后执行
        ContentResolver contentResolver = context.getContentResolver();
        if (!success) {
            // 失败，移除MediaStore的记录，并删除文件
            contentResolver.delete(uri, null, null);
            FileUtils.delete(new File(audio.path));
            // The path is also removed from AudioDataManager, and PlaylistManager is asked to
            // refresh.
            AudioDataManager.getInstance().removeByPath(audio.path);
            PlaylistManager.getInstance().notifyRefresh();
        } else {
            // 大小为单位为字节(byte)
            long size = new File(audio.path).length();
            // 更新其他
            ContentValues newValues = new ContentValues();
            if (values != null) {
                newValues.putAll(values);
            }
            // Added after the caller's values, so it overrides any _size among them.
            newValues.put("_size", size);
            contentResolver.update(uri, newValues, null, null);
            audio.size = size;
        }
    }

    @Override
    public String openPath(Context context) {
        // The record is inserted before the file exists, so if insertion fails no file is created.
        uri = ViewUtils.insertAudio(context, audio);
        if (uri == null) {
            throw new RuntimeException("Failed to insert Audio into MediaStore.");
        }

        FileUtils.createFile(audio.path, true);

        // The new row id is the URI's last segment, narrowed to int.
        audio.id = (int) ContentUris.parseId(uri);
        return audio.path;
    }

    @Override
    public OutputStream openStream(Context context) throws FileNotFoundException {
        uri = ViewUtils.insertAudio(context, audio);
        if (uri == null) {
            throw new RuntimeException("Failed to insert Audio into MediaStore.");
        }

        FileUtils.createFile(audio.path, true);
        // Kept in a field so finish can close it.
        stream = new FileOutputStream(audio.path);

        audio.id = (int) ContentUris.parseId(uri);
        // write to stream
        return stream;
    }
}
