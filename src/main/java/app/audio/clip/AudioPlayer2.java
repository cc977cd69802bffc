/*
 * Runs each trim-editor load on a background thread and reports each stage back on the main
 * thread. loadCount numbers the loads: every new load takes the next id, which makes any older
 * load stale. isCancelled and finish check that id, so only the newest load's results reach the
 * listeners, and only that load clears loading. The stages are: check that the file exists,
 * convert it to a WAV when no cached one is usable, read the WAV into one peak per millisecond,
 * then hand the audio to the player.
 */
package app.audio.clip;

import com.prisario.ringtone.entity.Audio;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.audio.convert.AudioConverter;
import app.audio.convert.CancelledException;
import app.audio.convert.ConvertListener;
import app.audio.convert.ResampleConfig;
import app.core.ringtone.model.wave.SoundFileLoadResult;
import app.platform.Logger;
import app.platform.MainHandler;
import app.platform.thread.BackgroundExecutor;
import lib.core.app.audio.edit.ClipSource;
import privacy.ViewUtils;

/**
 * Opens an audio for the trim editor off the main thread: decodes it to a 16-bit WAV (the
 * transcode step), reads one peak per millisecond from that WAV (the wave step) and then loads the
 * audio into the player. Listeners hear each step on the main thread.
 */
public class AudioPlayer2 {
    public final List<PlayerListener> listeners = new ArrayList<>();
    public final PlaybackEngine player;
    /**
     * True from load() until the current load's finish runs on the main thread.
     */
    public volatile boolean loading;
    /**
     * Set to false by each load; when true, it stops the current load at its next cancellation
     * check.
     */
    public volatile boolean cancelled;
    public int loadCount;

    public interface PlayerListener {
        void onTranscodeStart(AudioPlayer2 transcoder);

        void onTranscodeProgress(AudioPlayer2 transcoder, int progress);

        void onTranscodeError(AudioPlayer2 transcoder);

        void onInvalidFile(AudioPlayer2 transcoder);

        void onWaveLoadStart(AudioPlayer2 transcoder);

        void onWaveLoadProgress(AudioPlayer2 transcoder, int progress);

        void onWaveLoadFailed(AudioPlayer2 transcoder);

        void onCancelled(AudioPlayer2 transcoder);

        void onAudioLoaded(AudioPlayer2 transcoder, Audio audio, SoundFileLoadResult result);
    }

    public AudioPlayer2(PlaybackEngine player) {
        this.player = player;
    }

    /**
     * With cache the decoded WAV is kept in the Transcode folder and reused for the same file;
     * without it (the editor's own clip results) it goes to a temp file.
     */
    public void load(final Audio audio, final boolean cache) {
        // Example: load A takes id 1; load B then takes id 2, so A's isCancelled returns true and
        // A's finish is skipped.
        final int id = ++loadCount;
        loading = true;
        cancelled = false;
        // Pauses the current playback before the new file is decoded and loaded.
        player.pause();
        BackgroundExecutor.get().execute(new Runnable() {
            @Override
            public void run() {
                loadInBackground(audio, cache, id);
            }
        });
    }

    public final boolean isCancelled(int id) {
        return cancelled || id != loadCount;
    }

    public final void post(Runnable runnable) {
        MainHandler.getInstance().handler.post(runnable);
    }

    public final void finish(int id, Runnable runnable) {
        post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, because a newer load may start between the
                // post and the run.
                if (id == loadCount) {
                    loading = false;
                    runnable.run();
                }
            }
        });
    }

    public final void loadInBackground(final Audio audio, boolean cache, final int id) {
        File file = new File(audio.path);
        // A path that does not exist, is a directory or is empty ends the load with onInvalidFile.
        if (!file.isFile() || file.length() == 0) {
            finish(id, () -> {
                for (PlayerListener listener : listeners) {
                    listener.onInvalidFile(this);
                }
            });
            return;
        }
        File wav;
        if (cache) {
            wav = AudioTranscoder2.cacheFile(audio);
        } else {
            wav = new File(ViewUtils.getTempDir(), "temp_pcm_" + System.nanoTime() + ".wav");
        }
        // A WAV header takes 44 bytes, so a cached file of at most that size (or a missing one, of
        // length 0) has no samples and is converted again; without cache the load always converts.
        if (!cache || wav.length() <= 44) {
            wav.getParentFile().mkdirs();
            post(new ClipNotifier(this));
            try {
                new AudioConverter().convert(audio, wav, new ResampleConfig(44100, 2), new ConvertListener<Audio>() {
                    @Override
                    public void onProgress(Audio source, int progress) {
                        post(new ProgressNotifier(AudioPlayer2.this, progress));
                    }

                    @Override
                    public boolean isCancelled() {
                        // The converter polls this, so cancelling or starting a newer load stops a
                        // running conversion.
                        return AudioPlayer2.this.isCancelled(id);
                    }
                });
            } catch (CancelledException e) {
                // A CancelledException caused by cancelling or a newer load is reported as
                // onCancelled; any other is reported as onTranscodeError.
                final boolean stopped = isCancelled(id);
                finish(id, () -> {
                    for (PlayerListener listener : listeners) {
                        if (stopped) {
                            listener.onCancelled(this);
                        } else {
                            listener.onTranscodeError(this);
                        }
                    }
                });
                return;
            }
        }
        post(new OwnerNotifyTask(this));
        final SoundFileLoadResult result;
        try {
            result = readWave(audio.path, wav, id);
        } catch (IOException e) {
            Logger.error("AudioPlayer2", e);
            finish(id, () -> {
                for (PlayerListener listener : listeners) {
                    listener.onWaveLoadFailed(this);
                }
            });
            return;
        }
        // readWave returns null only after it sees a cancellation.
        if (result == null) {
            finish(id, () -> new OwnerNotifyTaskAlt(this).run());
            return;
        }
        finish(id, () -> {
            // audio.duration is replaced only by a positive value.
            if (result.soundFile.frameCount > 0) {
                audio.duration = result.soundFile.frameCount;
            }
            // Loads into the player without autoplay before listeners get onAudioLoaded.
            player.load(audio, false, null);
            for (PlayerListener listener : listeners) {
                listener.onAudioLoaded(this, audio, result);
            }
        });
    }

    /**
     * The peak of each millisecond of the WAV, 0..1; null when cancelled.
     */
    public final SoundFileLoadResult readWave(String path, File wav, int id) throws IOException {
        // try-with-resources closes the stream on every exit, including the early null return.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(wav)))) {
            byte[] header = new byte[44];
            in.readFully(header);
            // Channel count from byte 22 and little-endian sample rate from bytes 24 to 27 of the
            // 44-byte header read above; samples are read as 16-bit.
            int channels = header[22] & 0xff;
            int sampleRate = (header[24] & 0xff) | (header[25] & 0xff) << 8 | (header[26] & 0xff) << 16 | (header[27] & 0xff) << 24;
            if (channels <= 0 || sampleRate <= 0) {
                throw new IOException("header");
            }
            // Example: 44100 Hz stereo with 176400 data bytes gives 176400 / 4 = 44100 frames and
            // 1000 milliseconds.
            long frames = (wav.length() - 44) / (channels * 2);
            int millis = (int) (frames * 1000 / sampleRate);
            float[] waveData = new float[millis];
            byte[] buffer = new byte[channels * 2];
            long frame = 0;
            int progress = 0;
            for (int ms = 0; ms < millis; ms++) {
                // Frame boundary of each millisecond: at 44100 Hz, ms 0 reads frames 0 to 43 and
                // ms 1 reads frames 44 to 87, so the fractions even out.
                long end = (long) (ms + 1) * sampleRate / 1000;
                int peak = 0;
                for (; frame < end; frame++) {
                    in.readFully(buffer);
                    for (int c = 0; c < channels; c++) {
                        // Little-endian signed sample; the largest absolute value over all
                        // channels is the peak, so -32768 gives 32768 and a value of 1.0.
                        peak = Math.max(peak, Math.abs((short) ((buffer[c * 2] & 0xff) | buffer[c * 2 + 1] << 8)));
                    }
                }
                waveData[ms] = peak / 32768f;
                // Cancellation is checked only when the whole percent changes, at most about 100
                // times per file, instead of every millisecond.
                int newProgress = (int) ((long) ms * 100 / millis);
                if (newProgress != progress) {
                    if (isCancelled(id)) {
                        return null;
                    }
                    progress = newProgress;
                    post(new StateNotifier(this, progress));
                }
            }
            return new SoundFileLoadResult(new ClipSource(path, wav.getAbsolutePath(), sampleRate, channels, millis), waveData);
        }
    }
}
