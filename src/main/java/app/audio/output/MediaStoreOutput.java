/*
 * Output target used from API level R on. It inserts a MediaStore record for the Audio and writes
 * through the content resolver, by OutputStream or by a write-mode file descriptor. finish closes
 * whichever handle was opened. It then either stores the size and supplied values in the record,
 * or deletes the record and drops the path from AudioDataManager.
 */
package app.audio.output;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.prisario.audio.AudioUtils;
import com.prisario.ringtone.entity.Audio;

import app.audio.clip.PlaylistManager;
import app.playlist.AudioDataManager;
import privacy.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public class MediaStoreOutput implements OutputTarget {
    public Audio audio;
    public Uri uri;
    public OutputStream stream;
    /**
     * Opened only by openPath, while stream is opened only by openStream.
     */
    public ParcelFileDescriptor descriptor;

    public MediaStoreOutput(Audio audio) {
        this.audio = audio;
    }

    @Override
    public void finish(Context context, ContentValues values, boolean success) {
        // Both handles are closed before the size is read.
        ViewUtils.closeQuietly(stream);
        ViewUtils.closeQuietly(descriptor);
        if (uri == null) {
            return;
        }

        // stream关闭后执行
        ContentResolver contentResolver = context.getContentResolver();
        if (!success) {
            // 失败，移除MediaStore的记录，并删除文件
            contentResolver.delete(uri, null, null);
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
            // Added after the caller's values, so it wins over any _size among them.
            newValues.put("_size", size);
            contentResolver.update(uri, newValues, null, null);
            audio.size = size;
        }
    }

    @Override
    public String openPath(Context context) throws FileNotFoundException {
        uri = ViewUtils.insertAudio(context, audio);
        if (uri == null) {
            throw new RuntimeException("Failed to insert Audio into MediaStore.");
        }
        // 打开到数据库所使用的空文件
        descriptor = context.getContentResolver().openFileDescriptor(uri, "w");
        if (descriptor == null) {
            throw new RuntimeException("Failed to open OutputStream.");
        }

        // The row id comes from the URI, narrowed to int.
        audio.id = (int) ContentUris.parseId(uri);

        // write to descriptor & getAudioOptimizedPath
        Log.d("TAG", "open2: " + ContentUris.parseId(uri));
        // AudioUtils derives the returned path from the open descriptor, so finish, which closes
        // it, must wait until the caller is done writing.
        return AudioUtils.getOptimizedPath(descriptor);
    }

    @Override
    public OutputStream openStream(Context context) throws FileNotFoundException {
        uri = ViewUtils.insertAudio(context, audio);
        if (uri == null) {
            throw new RuntimeException("Failed to insert Audio into MediaStore.");
        }
        // 打开到数据库所使用的空文件
        stream = context.getContentResolver().openOutputStream(uri);
        if (stream == null) {
            throw new RuntimeException("Failed to open OutputStream.");
        }

        audio.id = (int) ContentUris.parseId(uri);
        // write to stream
        return stream;
    }
}
