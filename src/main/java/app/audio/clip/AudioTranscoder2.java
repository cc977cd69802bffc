/*
 * Decodes each audio into a WAV in the data folder's Transcode directory on the background
 * executor, with ResampleConfig(44100, 2). An audio is skipped when its cached WAV already holds
 * more than a 44-byte header. After all audios are done, it delivers copies of them whose paths
 * point at the WAVs. Every listener call is posted through MainHandler, so listeners are only
 * looped over on the main thread. The volatile cancelled flag is shared between the caller, the
 * converter's isCancelled poll and the posted failure callback, and start clears it on each run.
 */
package app.audio.clip;

import com.prisario.ringtone.entity.Audio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audio.convert.AudioConverter;
import app.audio.convert.CancelledException;
import app.audio.convert.ConvertListener;
import app.audio.convert.ResampleConfig;
import app.platform.MainHandler;
import app.platform.thread.BackgroundExecutor;
import privacy.ViewUtils;

/**
 * Decodes the mix screen's audios into 16-bit WAV files of the Transcode folder (kept there and
 * reused for the same file) off the main thread, and hands on copies of the audios that point at
 * them. Listeners are called on the main thread.
 */
public class AudioTranscoder2 {
    /**
     * Only looped over inside posted runnables, so reads happen on the main thread.
     */
    public final List<Listener> listeners = new ArrayList<>();
    /**
     * Volatile because it is set from the caller's thread and read on the background thread
     * through isCancelled.
     */
    public volatile boolean cancelled;

    public interface Listener {
        void onTranscodeStarted(AudioTranscoder2 helper, Audio audio);

        void onTranscodeProgress(AudioTranscoder2 helper, Audio audio, int progress);

        void onTranscodeFailed(AudioTranscoder2 helper, Audio audio);

        void onTranscodeCancelled(AudioTranscoder2 helper);

        void onTranscodeSuccess();

        void onAudiosLoaded(AudioTranscoder2 helper, List<Audio> list);
    }

    /**
     * The Transcode folder's file for this version of the audio's file.
     */
    public static File cacheFile(Audio audio) {
        File file = new File(audio.path);
        // The key mixes path, size and modification time, so editing or replacing the file gives
        // it a new key and a fresh WAV. A missing file has length 0 and lastModified 0, so it
        // still gets a stable key.
        String key = Integer.toHexString((audio.path + file.length() + file.lastModified()).hashCode());
        return new File(ViewUtils.getDataDir() + "Transcode/", key + ".wav");
    }

    /**
     * With force the audios are decoded again even when their WAV is there.
     */
    public void start(List<Audio> audios, final boolean force) {
        // Cleared first so that a cancel from an earlier run does not stop this one at its first
        // progress poll.
        cancelled = false;
        // A snapshot, so changes to the caller's list after this call do not reach the background
        // loop.
        final List<Audio> sources = new ArrayList<>(audios);
        BackgroundExecutor.get().execute(() -> {
            List<Audio> result = new ArrayList<>();
            for (Audio audio : sources) {
                File wav = cacheFile(audio);
                // 44 bytes is the size of a canonical WAV header. A missing file (length 0) or a
                // header-only file therefore counts as not decoded yet.
                if (force || wav.length() <= 44) {
                    // The directory must exist before the converter opens the WAV for writing.
                    wav.getParentFile().mkdirs();
                    post(() -> {
                        for (Listener listener : listeners) {
                            listener.onTranscodeStarted(this, audio);
                        }
                    });
                    try {
                        new AudioConverter().convert(audio, wav, new ResampleConfig(44100, 2), new ConvertListener<Audio>() {
                            @Override
                            public void onProgress(Audio source, int progress) {
                                post(() -> {
                                    for (Listener listener : listeners) {
                                        listener.onTranscodeProgress(AudioTranscoder2.this, audio, progress);
                                    }
                                });
                            }

                            @Override
                            public boolean isCancelled() {
                                // The converter polls this flag while it works, so a cancel set on
                                // another thread stops the decoding in progress.
                                return cancelled;
                            }
                        });
                    } catch (CancelledException e) {
                        // One exception covers both a user cancel and any other stop. The flag is
                        // read when the runnable runs, which decides between onTranscodeCancelled
                        // and onTranscodeFailed.
                        post(() -> {
                            for (Listener listener : listeners) {
                                if (cancelled) {
                                    listener.onTranscodeCancelled(this);
                                } else {
                                    listener.onTranscodeFailed(this, audio);
                                }
                            }
                        });
                        // Ends the whole batch. The remaining audios are not decoded, and neither
                        // onTranscodeSuccess nor onAudiosLoaded is called.
                        return;
                    }
                }
                // A copy keeps the caller's Audio on its original path. Cached and freshly decoded
                // audios are both added, so the result keeps the input order.
                Audio copy = audio.copy();
                copy.path = wav.getAbsolutePath();
                result.add(copy);
            }
            post(() -> {
                for (Listener listener : listeners) {
                    listener.onTranscodeSuccess();
                    listener.onAudiosLoaded(this, result);
                }
            });
        });
    }

    public final void post(Runnable runnable) {
        MainHandler.getInstance().post(runnable);
    }
}
