/*
 * Reads the save settings from the arguments and builds the Audio that describes the MP3. Each
 * source goes to an AudioMerger with its volume scaled by the overall one, along with the fades
 * and SAMPLE_RATE. The work then runs in save on the background executor. At speed 1 the merger
 * encodes MP3 straight into the output. Otherwise it writes a temporary WAV that changeSpeed
 * re-encodes, with the two stages filling the bar's halves from 0 to 50 and 50 to 100. The
 * volatile cancelled flag ties together the Cancel button, the merger, the changeSpeed loop and
 * the final posting.
 */
package app.audio.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.audio.AudioCodec;
import com.prisario.audio.AudioMerger;
import com.prisario.audio.AudioProcessor;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import app.audio.clip.AudioClipper;
import app.audio.clip.AudioPositionNotifier;
import app.audio.clip.ProgressNotifier2;
import app.audio.output.FileOutput;
import app.audio.output.MediaStoreOutput;
import app.audio.output.OutputTarget;
import app.platform.FileUtils;
import app.platform.Logger;
import app.platform.MainHandler;
import app.platform.thread.BackgroundExecutor;
import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

/**
 * Saves a trimmed clip that has effects: the parts of "sourceList" one after another, at
 * "volume", with "fadeIn" / "fadeOut" (s) and played at "speed", as an MP3 named "fileName" in
 * the save folder. It shows the progress; the result reaches the clipper's listeners as
 * operation 3, like a plain cut.
 */
public class AudioSaveDialog extends AudioDialog implements View.OnClickListener, AudioProcessor.Listener {
    /**
     * Used both as the merger's rate and as the rate the speed change encodes at.
     */
    public static final int SAMPLE_RATE = 44100;

    public ArrayList<AudioSource> sourceList;
    public String fileName;
    public float fadeIn;
    public float fadeOut;
    public float volume = 1f;
    public float speed = 1f;
    public int audioType = 8;
    public ProgressBar progressBar;
    public TextView progressText;
    public AudioMerger processor;
    /**
     * Volatile because Cancel sets it on the main thread while save and changeSpeed read it in the
     * background.
     */
    public volatile boolean cancelled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            sourceList = args.getParcelableArrayList("sourceList");
            fileName = args.getString("fileName");
            fadeIn = args.getFloat("fadeIn");
            fadeOut = args.getFloat("fadeOut");
            volume = args.getFloat("volume", 1f);
            speed = args.getFloat("speed", 1f);
            audioType = args.getInt("audioType", 8);
        }
        View view = inflater.inflate(R.layout.dialog_audio_save, container, false);
        progressBar = view.findViewById(R.id.progress);
        progressText = view.findViewById(R.id.progress_text);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        // Back presses and outside taps are ignored, so Cancel is the only way to stop the save.
        setCancelable(false);
        // Starts only on first creation. A dialog recreated from saved state closes instead of
        // starting a second save.
        if (savedInstanceState == null && sourceList != null) {
            start(activity.getApplicationContext());
        } else {
            dismiss();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The flag is set before the merger is cancelled, so save sees it and posts no result.
        cancelled = true;
        if (processor != null) {
            processor.cancel();
        }
        dismiss();
    }

    @Override
    public void onProgress(AudioProcessor processor, int progress) {
        // When the speed changes, merging is only the first half of the work. For example, the
        // merger's 80 shows as 40, and changeSpeed fills in 50 to 100.
        MainHandler.getInstance().post(() -> showProgress(speed == 1f ? progress : progress / 2));
    }

    public final void showProgress(int progress) {
        // The views exist only after onCreateView, so progress that arrives earlier is dropped.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
        }
    }

    public final void start(Context context) {
        String path = ViewUtils.getSaveDirectory() + fileName + ".mp3";
        Audio audio = new Audio();
        audio.id = -1;
        audio.title = fileName;
        audio.path = path;
        audio.name = fileName;
        audio.mimeType = ViewUtils.getMimeType(path);
        audio.extension = "mp3";
        audio.parentPath = new File(path).getParent();
        audio.artist = "RingtoneMaker";
        audio.album = "RingtoneMaker";
        audio.ringtoneType = audioType;
        audio.recordType = 1;
        audio.dateAdded = new Date().getTime();
        int duration = 0;
        processor = new AudioMerger();
        for (AudioSource source : sourceList) {
            // Each source's own volume is scaled by the overall one, for example 0.8 × 0.5 = 0.4.
            processor.addAudioSource(source.path, source.startPos, source.duration, source.volume * volume);
            duration += source.duration;
        }
        // The length shrinks or grows with speed, for example a sum of 30000 at speed 1.5 becomes
        // 20000.
        audio.duration = (int) (duration / speed);
        processor.setFadeIn(fadeIn);
        processor.setFadeOut(fadeOut);
        processor.setSampleRate(SAMPLE_RATE);
        // The listener must be set before the background save begins, or early progress would be
        // lost.
        processor.listener = this;
        BackgroundExecutor.get().execute(() -> save(context, audio));
    }

    /**
     * Runs in the background: renders, then changes the speed, into the MediaStore entry.
     */
    public final void save(Context context, Audio audio) {
        // Android 11 (R) and later write through a MediaStore entry, while older versions write to
        // the file path.
        OutputTarget target = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new MediaStoreOutput(audio) : new FileOutput(audio);
        File temp = new File(ViewUtils.getTempDir(), "temp_save.wav");
        boolean success = false;
        try {
            String output = target.openPath(context);
            if (speed == 1f) {
                processor.setAudioFormat(AudioCodec.CODEC_MP3);
                success = processor.start(output) == AudioProcessor.RESULT_OK;
            } else {
                processor.setAudioFormat(AudioCodec.CODEC_WAV);
                // Because of the short-circuit, changeSpeed runs only when the merge into the
                // temporary WAV succeeded.
                success = processor.start(temp.getAbsolutePath()) == AudioProcessor.RESULT_OK && changeSpeed(temp.getAbsolutePath(), output);
            }
        } catch (Exception e) {
            Logger.error("AudioSaveDialog", e);
        } finally {
            // The temporary WAV is always deleted. The entry is finished with duration 0 on
            // failure, and it counts as successful only when it was not cancelled.
            FileUtils.delete(temp);
            ContentValues values = new ContentValues();
            values.put("duration", success ? audio.duration : 0);
            target.finish(context, values, success && !cancelled);
        }
        AudioClipper clipper = AudioClipper.getInstance();
        // After a cancel, onClick has already dismissed the dialog, and nobody is told of a
        // result.
        if (cancelled) {
            return;
        }
        // Success hands the new audio to the clipper's listeners as operation 3, and failure
        // reports -1.
        MainHandler.getInstance().post(success ? new AudioPositionNotifier(clipper, audio, 3) : new ProgressNotifier2(clipper, -1));
        // dismissAllowingStateLoss is used because the host may already have saved its state by
        // the time this runs.
        MainHandler.getInstance().post(this::dismissAllowingStateLoss);
    }

    /**
     * Plays the WAV at speed: read at SAMPLE_RATE / speed and written as SAMPLE_RATE (the pitch
     * moves with it), encoded as MP3.
     */
    public final boolean changeSpeed(String input, String output) {
        long decoder = AudioCodec.create(false);
        long encoder = AudioCodec.create(true);
        try {
            // Decoding at SAMPLE_RATE / speed and encoding at SAMPLE_RATE changes the length. At
            // speed 1.25 the decoder resamples to Math.round(44100 / 1.25) = 35280 per second, and
            // played back at 44100 that lasts 0.8 as long, at a higher pitch.
            AudioCodec.setParami(decoder, "key_resample_sample_rate", Math.round(SAMPLE_RATE / speed));
            AudioCodec.setParami(decoder, "key_resample_channels", 2);
            if (!AudioCodec.openDecoder(decoder, input)) {
                return false;
            }
            AudioCodec.setParami(encoder, "key_sample_rate", SAMPLE_RATE);
            AudioCodec.setParami(encoder, "key_channels", 2);
            AudioCodec.setParami(encoder, "key_bit_rate", 192000);
            if (!AudioCodec.openEncoder(encoder, output, AudioCodec.CODEC_MP3)) {
                return false;
            }
            // Expected output units at SAMPLE_RATE for the duration in milliseconds; the floor of
            // 1 keeps the progress division from dividing by zero. For 10000 ms, the total is
            // 441000.
            long total = Math.max(1, (long) AudioCodec.getParami(decoder, "key_duration") * SAMPLE_RATE / 1000);
            byte[] buffer = new byte[1152 * 4];
            int count;
            long done = 0;
            // Cancel is checked before each block. A read of 0 or less ends the stream.
            while (!cancelled && (count = AudioCodec.read(decoder, buffer, 1152)) > 0) {
                if (AudioCodec.write(encoder, buffer, count) < 0) {
                    return false;
                }
                done += count;
                // Multiplying done by speed scales the lower decode rate back to the total's rate,
                // so the second half ends near 100. For example, 10000 ms at speed 2 reads about
                // 220500 units, and 220500 × 50 × 2 / 441000 gives 50. min caps any overshoot.
                int progress = 50 + (int) Math.min(50, done * 50 * speed / total);
                MainHandler.getInstance().post(() -> showProgress(progress));
            }
            // A cancel in the middle of the loop returns false, so save does not report success.
            return !cancelled;
        } finally {
            // Both native handles are released on every return path, including the early false
            // returns.
            AudioCodec.release(decoder);
            AudioCodec.release(encoder);
        }
    }
}
