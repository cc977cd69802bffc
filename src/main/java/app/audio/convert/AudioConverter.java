/*
 * Decodes an audio file through the native AudioCodec, resampled to the configured rate and
 * channel count, and writes the 16-bit samples to a WAV file while reporting percentage progress.
 * The converter is itself a ConvertListener: onProgress and isCancelled forward to the listener
 * stored by convert, which polls cancellation before opening, during each read and after the loop.
 * A failed codec handle, a failed decoder open, a decoder error or a cancel all end in
 * CancelledException with the partial file deleted, and the finally block releases any created
 * codec and closes the writer. A decoded duration that differs from the stored one is saved and
 * playlists are refreshed.
 */
package app.audio.convert;

import com.prisario.audio.AudioCodec;
import com.prisario.ringtone.entity.Audio;

import app.platform.FileUtils;
import app.audio.clip.PlaylistManager;
import app.audio.data.AudioDaoHolder;
import app.main.ringtone.io.WavWriter;
import privacy.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;

public class AudioConverter implements ConvertListener {
    /**
     * Last percentage reported; the loop reports only when the integer percentage changes.
     */
    public int progress;
    public ConvertListener listener;

    @Override
    public void onProgress(Object audio, int progress) {
        if (listener != null) {
            listener.onProgress(audio, progress);
        }
    }

    @Override
    public boolean isCancelled() {
        return listener != null && listener.isCancelled();
    }

    public void convert(Audio audio, File file, ResampleConfig config, ConvertListener<Audio> listener) {
        long codec = 0;
        WavWriter audioWriter = null;
        try {
            this.listener = listener;
            codec = AudioCodec.create(false);
            if (isCancelled() || codec == 0) {
                throw new CancelledException();
            }
            AudioCodec.setParami(codec, "key_resample_sample_rate", config.sampleRate);
            AudioCodec.setParami(codec, "key_resample_channels", config.channels);
            if (isCancelled() || !AudioCodec.openDecoder(codec, audio.path)) {
                throw new CancelledException();
            }
            int sampleRate = AudioCodec.getParami(codec, "key_sample_rate");
            int channels = AudioCodec.getParami(codec, "key_channels");
            FileUtils.deleteFile(file);
            audioWriter = new WavWriter(new FileOutputStream(file), file.getAbsolutePath(), sampleRate, channels);
            audioWriter.autoUpdateHeader = false;

            int duration = AudioCodec.getParami(codec, "key_duration");
            // Expected samples per channel, e.g. 44100 Hz for 3000 ms gives 132300.
            long totalLength = (long) ((long) sampleRate * duration / 1000.0f);
            int frameSize = AudioCodec.getParami(codec, "key_frame_size");
            // Room for frameSize sample frames of 2 bytes per channel, e.g. stereo with 1024
            // frames needs 4096 bytes.
            byte[] buffer = new byte[channels * 2 * frameSize];
            long processedLength = 0;
            int count;
            while ((count = AudioCodec.read(codec, buffer, frameSize)) > 0) {
                if (isCancelled()) {
                    throw new CancelledException();
                }
                processedLength += count;
                // Counts are sample frames, so 66150 of 132300 gives 50; the decoded length can
                // exceed the estimate, hence the clamp to 100.
                int newProgress = (int) (processedLength * 100.0 / totalLength);
                if (newProgress != progress) {
                    progress = newProgress;
                    if (progress > 100) {
                        progress = 100;
                    }
                    onProgress(audio, progress);
                }
                // Converts the frame count back to bytes for the writer.
                audioWriter.write(buffer, 0, count * 2 * channels);
            }
            // A negative count signals a decoder error
            if (isCancelled() || count < 0) {
                throw new CancelledException();
            }
            audioWriter.output.flush();
            onProgress(audio, 100);
            if (duration != audio.duration) {
                audio.duration = duration;
                AudioDaoHolder.getInstance().updateDuration(audio, duration);
                PlaylistManager.getInstance().notifyRefresh();
            }
        } catch (Exception exception) {
            // Any failure removes the partial output
            FileUtils.deleteFile(file);
            // Every exception, including the CancelledException thrown above, reaches the caller
            // as a new CancelledException once the output is deleted.
            throw new CancelledException();
        } finally {
            if (codec != 0) {
                AudioCodec.release(codec);
            }
            ViewUtils.close(audioWriter);
        }
    }
}
