/*
 * Holds one decoded audio source and writes lists of segments to a stream. write opens the native
 * AudioCodec encoder on a temp file and asks each segment's own source to feed its PCM range in
 * through copyFrames. It then releases the encoder, copies the temp file to the caller's stream
 * and deletes the temp file. Segment positions are milliseconds, turned into PCM frames with
 * sampleRate.
 */
package lib.core.app.audio.edit;

import com.prisario.audio.AudioCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Locale;

import app.platform.FileUtils;
import privacy.ViewUtils;

/**
 * An audio file opened in the clip editor: its path, and pcmPath, the 16-bit PCM WAV (44-byte
 * header) decoded from it, which segments are cut from. One wave frame is one millisecond.
 */
public class ClipSource {
    public final String path;
    public final String pcmPath;
    public int sampleRate;
    public int channels;
    /** kbps of the file at path. */
    public int bitrate;
    public int frameCount;

    public ClipSource(String path, String pcmPath, int sampleRate, int channels, int frameCount) {
        this.path = path;
        this.pcmPath = pcmPath;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.frameCount = frameCount;
        long length = new File(path).length();
        // Bits per millisecond, which equals kbps. Example: 480000 bytes over 30000 frames gives
        // 3840000 / 30000 = 128. A frameCount of 0 gives 0.
        this.bitrate = frameCount > 0 ? (int) (length * 8 / frameCount) : 0;
    }

    public String getPath() {
        return path;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public String getFormatName() {
        return FileUtils.getExtension(path, false).toUpperCase(Locale.ROOT);
    }

    /**
     * Writes the segments one after another to out: MP3 when output ends in .mp3, else WAV.
     */
    public void write(OutputStream out, String output, List<ClipSegment> segments) throws IOException {
        boolean mp3 = output.toLowerCase(Locale.ROOT).endsWith(".mp3");
        // The temp file's extension follows the chosen output format.
        File temp = new File(ViewUtils.getTempDir(), "temp_write" + (mp3 ? ".mp3" : ".wav"));
        long codec = AudioCodec.create(true);
        try {
            AudioCodec.setParami(codec, "key_sample_rate", sampleRate);
            AudioCodec.setParami(codec, "key_channels", channels);
            // The bit rate is fixed at 192000 and does not depend on the bitrate field.
            AudioCodec.setParami(codec, "key_bit_rate", 192000);
            if (!AudioCodec.openEncoder(codec, temp.getAbsolutePath(), mp3 ? AudioCodec.CODEC_MP3 : AudioCodec.CODEC_WAV)) {
                throw new IOException("encoder");
            }
            for (ClipSegment segment : segments) {
                // Each segment reads from its own source's PCM file, so segments from several
                // sources can be joined. The encoder keeps this source's sample rate and channel
                // count.
                segment.source.copyFrames(codec, segment.start, segment.length);
            }
        } finally {
            // Released before the temp file is read. Being in finally, it also runs when opening
            // or writing fails.
            AudioCodec.release(codec);
        }
        try (InputStream in = new FileInputStream(temp)) {
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } finally {
            // The temp file is deleted even when copying to out fails.
            FileUtils.delete(temp);
        }
    }

    /**
     * Hands length milliseconds of PCM from start to the encoder.
     */
    public void copyFrames(long codec, int start, int length) throws IOException {
        int frameBytes = channels * 2;
        // Example: start 1500 ms at 44100 Hz gives frame 66150. In stereo, frameBytes is 4, so the
        // seek goes to 44 + 264600.
        long from = (long) start * sampleRate / 1000;
        long frames = (long) length * sampleRate / 1000;
        byte[] buffer = new byte[4096 * frameBytes];
        try (RandomAccessFile pcm = new RandomAccessFile(pcmPath, "r")) {
            pcm.seek(44 + from * frameBytes);
            while (frames > 0) {
                // Reads at most what is left of the segment. Bytes become whole frames through
                // integer division.
                int count = pcm.read(buffer, 0, (int) Math.min(buffer.length, frames * frameBytes)) / frameBytes;
                if (count <= 0) {
                    // Reaching the end of the PCM file ends the segment early, without an error.
                    break;
                }
                if (AudioCodec.write(codec, buffer, count) < 0) {
                    throw new IOException("encode");
                }
                frames -= count;
            }
        }
    }
}
