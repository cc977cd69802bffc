package app.core.ringtone.media.player.render;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import com.prisario.audio.AudioProcessor;
import com.prisario.ringtone.entity.Audio;

import java.io.File;
import java.util.Collections;

import app.audio.clip.PlaylistManager;
import app.audio.data.AudioDaoHolder;
import app.audio.output.FileOutput;
import app.audio.output.MediaStoreOutput;
import app.audio.output.OutputTarget;
import app.platform.Logger;

/**
 * One render of the queue: the processor writes the output audio's file, which gets a MediaStore
 * entry and an audiotbl row (state 1 while it is written, 0 when done; dropped on failure).
 */
public abstract class ConvertJob implements AudioProcessor.Listener {
    public final Context context;
    public final Audio audio;
    public final AudioProcessor processor;
    public volatile boolean discarded;

    public ConvertJob(Context context, Audio audio, AudioProcessor processor) {
        this.context = context.getApplicationContext();
        this.audio = audio;
        this.processor = processor;
    }

    public Audio getAudio() {
        return audio;
    }

    /**
     * The output's folder can be made and no file has its name yet.
     */
    public boolean canStart() {
        File file = new File(audio.path);
        File parent = file.getParentFile();
        return parent != null && (parent.isDirectory() || parent.mkdirs()) && !file.exists();
    }

    public void cancel() {
        processor.cancel();
    }

    /**
     * Dropped from the queue before it started.
     */
    public void discard() {
        discarded = true;
        processor.cancel();
    }

    @Override
    public void onProgress(AudioProcessor processor, int progress) {
        ConvertManager.getInstance().notifyProgress(audio, progress);
    }

    /**
     * Renders on the calling thread; returns AudioProcessor.RESULT_OK or an error code.
     */
    public int run() {
        if (discarded) {
            return AudioProcessor.ERROR_CANCELLED;
        }
        OutputTarget target = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new MediaStoreOutput(audio) : new FileOutput(audio);
        int result = AudioProcessor.ERROR_IO;
        try {
            AudioDaoHolder.getInstance().insertAudios(Collections.singletonList(audio));
            processor.listener = this;
            result = processor.start(target.openPath(context));
        } catch (Exception e) {
            Logger.error("ConvertJob", e);
        } finally {
            ContentValues values = new ContentValues();
            values.put("duration", audio.duration);
            target.finish(context, values, result == AudioProcessor.RESULT_OK);
        }
        if (result == AudioProcessor.RESULT_OK) {
            audio.state = 0;
            audio.size = new File(audio.path).length();
            AudioDaoHolder.getInstance().insertAudios(Collections.singletonList(audio));
        } else {
            AudioDaoHolder.getInstance().delete(Collections.singletonList(audio));
            new File(audio.path).delete();
        }
        PlaylistManager.getInstance().notifyRefresh();
        return result;
    }
}
