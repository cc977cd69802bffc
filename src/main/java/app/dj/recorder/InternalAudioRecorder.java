/*
 * Records the device's own playback audio instead of the microphone by supplying a
 * MediaProjection-based AudioRecord; encoding and the capture thread come from EncodingRecorder.
 * mediaProjection must be set before startRecording, or createAudioRecord throws and
 * startRecording returns false. handleProjectionResult forwards a granted projection request to
 * RecordService.
 */
package app.dj.recorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.prisario.mix.service.RecordService;

import app.platform.ActivityTracker;

public class InternalAudioRecorder extends EncodingRecorder {
    public MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection;

    /**
     * Fetches the projection service from the application context on first use and caches it.
     */
    public MediaProjectionManager getProjectionManager() {
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) ActivityTracker.getInstance().application.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        return projectionManager;
    }

    @Override
    public int getSourceType() {
        return 1;
    }

    @SuppressLint("MissingPermission")
    @Override
    public AudioRecord createAudioRecord(int bufferSize, int channels) {
        // The exception reaches startRecording's catch block, which returns false.
        if (mediaProjection == null) {
            throw new IllegalStateException();
        }
        AudioFormat audioFormat = new AudioFormat.Builder()
                .setSampleRate(44100)
                .setChannelMask(channels)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .build();
        // Only playback tagged with media, unknown or game usage is captured.
        AudioPlaybackCaptureConfiguration configuration = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .build();
        return new AudioRecord.Builder().setAudioFormat(audioFormat).setBufferSizeInBytes(bufferSize).setAudioPlaybackCaptureConfig(configuration).build();
    }

    public boolean handleProjectionResult(Context context, int requestCode, int resultCode, Intent data) {
        // Only request code 1111 with RESULT_OK and non-null data is handled. The granted result
        // and the current output folder go to RecordService as a foreground service, and a false
        // return tells the caller the result was not consumed.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK && data != null) {
            Intent intent = new Intent(context, RecordService.class);
            intent.setAction("ACTION_RECORD_INTERNAL");
            intent.putExtra("resultCode", resultCode);
            intent.putExtra("resultData", data);
            intent.putExtra("outputFolder", outputFolder);
            context.startForegroundService(intent);
            return true;
        }
        return false;
    }
}
