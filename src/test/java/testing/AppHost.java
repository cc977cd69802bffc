package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Collections;
import java.util.WeakHashMap;
import java.lang.reflect.Field;
import java.util.Map;

import androidx.core.content.FileProvider;

import com.prisario.mix.mix.HeadsetPlugController;

import app.audio.clip.AudioClipper;
import app.audio.clip.AudioPlayerController;
import app.audio.clip.ClipManager;
import app.audio.clip.PlaylistManager;
import app.audio.data.AudioDaoHolder;
import app.platform.ActivityTracker;
import app.player.PlayerManager;
import app.playlist.AudioDataManager;
import app.playlist.database.DatabaseHelper;
import app.ringtone.prefs.PreferenceHelper;
import app.util2.SettingsPreferences;
import app.util2.VibrationHelper;
import audio.focus.AudioFocusManager;
import privacy.ViewUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import host.media.MediaStoreStub;

/** The host's part for tests and the start: the media provider, permissions, audio files, screens. */
public final class AppHost {
    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A new process for each test: the app's singletons and the double-tap guard keep their state between tests
     * (Robolectric keeps static fields while each test's clock and Application start anew).
     */
    public static void freshProcess() {
        ActivityTracker.instance = null;
        AudioDataManager.instance = null;
        DatabaseHelper.instance = null;
        PlayerManager.instance = null;
        SettingsPreferences.instance = null;
        VibrationHelper.instance = null;
        AudioFocusManager.instance = null;
        HeadsetPlugController.instance = null;
        AudioDaoHolder.instance = null;
        PreferenceHelper.instance = null;
        PlaylistManager.instance = null;
        AudioPlayerController.instance = null;
        AudioClipper.instance = null;
        ClipManager.instance = null;
        app.core.ringtone.media.player.render.ConvertManager.instance = null;
        try {
            Field lastClick = ViewUtils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
            // FileProvider keeps the roots of the first test's storage, which moves with every test
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers the media provider stand-in under the authority "media", on a storage whose root holds the public
     * folders (Music, ...) as on a device: Robolectric otherwise puts getExternalStorageDirectory elsewhere.
     */
    public static void installMediaStore() {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
    }

    /** Grants what a user taps "allow" for. */
    public static void grant(String... permissions) {
        ShadowApplication shadow = shadowOf(app());
        shadow.grantPermissions(permissions);
    }

    public static File musicDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        return dir;
    }

    /** Writes a 16-bit mono WAV: a 440 Hz tone with a click on every beat of the given tempo (0: no clicks). */
    public static File writeWav(File file, double seconds, int sampleRate, double bpm) throws IOException {
        int frames = (int) Math.round(seconds * sampleRate);
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + frames * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(sampleRate));
            out.writeInt(Integer.reverseBytes(sampleRate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(frames * 2));
            int beat = bpm > 0 ? (int) Math.round(sampleRate * 60 / bpm) : 0;
            byte[] buffer = new byte[frames * 2];
            for (int i = 0; i < frames; i++) {
                double v = 0.2 * Math.sin(2 * Math.PI * 440 * i / sampleRate);
                if (beat > 0 && i % beat < sampleRate / 50) {
                    v = 0.9 * Math.sin(2 * Math.PI * 2000 * i / sampleRate);
                }
                short s = (short) Math.round(v * Short.MAX_VALUE);
                buffer[2 * i] = (byte) s;
                buffer[2 * i + 1] = (byte) (s >> 8);
            }
            out.write(buffer);
        }
        return file;
    }

    /** Writes an MP3 of silent frames (128 kbps, 44.1 kHz mono) with an ID3v2.3 tag of the given text frames (null: left out). */
    public static File writeMp3(File file, double seconds, String title, String artist, String album, String genre)
            throws IOException {
        java.io.ByteArrayOutputStream tag = new java.io.ByteArrayOutputStream();
        String[] ids = {"TIT2", "TPE1", "TALB", "TCON"};
        String[] texts = {title, artist, album, genre};
        for (int i = 0; i < ids.length; i++) {
            if (texts[i] == null) continue;
            byte[] text = texts[i].getBytes(java.nio.charset.StandardCharsets.UTF_8);
            DataOutputStream frame = new DataOutputStream(tag);
            frame.writeBytes(ids[i]);
            frame.writeInt(text.length + 1);
            frame.writeShort(0);
            frame.writeByte(3);
            frame.write(text);
        }
        int size = tag.size();
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("ID3");
            out.write(new byte[]{3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
            tag.writeTo(out);
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xff;
            frame[1] = (byte) 0xfb;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0xc0;
            for (long i = Math.round(seconds * 44100 / 1152); i > 0; i--) {
                out.write(frame);
            }
        }
        return file;
    }

    /** Runs the main looper, with the clock moving on by the given time. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and the main looper settle for a while (the app's tasks run on threads). */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the app started, created and shown. */
    public static <T extends Activity> T startNext(Class<T> type) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        return controller.get();
    }

    /**
     * ParcelFileDescriptor.getFd as on a device, for the codec's /proc/self/fd paths: Robolectric's reads
     * FileDescriptor.fd by reflection, which this JVM refuses (java.io is not opened); this finds the
     * /proc/self/fd entry of the file it opened. Installed for all tests by robolectric.properties.
     */
    @Implements(ParcelFileDescriptor.class)
    public static class ProcFd extends ShadowParcelFileDescriptor {
        static final Map<RandomAccessFile, File> OPENED = Collections.synchronizedMap(new WeakHashMap<>());

        @Implementation
        protected static ParcelFileDescriptor open(File file, int mode) throws FileNotFoundException {
            ParcelFileDescriptor descriptor = ShadowParcelFileDescriptor.open(file, mode);
            OPENED.put(ReflectionHelpers.getField(Shadow.extract(descriptor), "file"), file);
            return descriptor;
        }

        @Implementation
        protected int getFd() {
            File file = OPENED.get(ReflectionHelpers.<RandomAccessFile>getField(this, "file"));
            for (File fd : new File("/proc/self/fd").listFiles()) {
                try {
                    if (file != null && Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath())) {
                        return Integer.parseInt(fd.getName());
                    }
                } catch (IOException | RuntimeException ignored) {
                }
            }
            return super.getFd();
        }
    }
}
