/*
 * Runs as a foreground service that captures the decks' internal audio through a MediaProjection
 * built from the screen-capture result in its start intent, and keeps a notification with one
 * play/pause action per loaded deck. Each start arrives through startRecordService with an action;
 * onStartCommand either posts a notification refresh to the main handler or raises the foreground
 * notification, acts on the action, and stops the service when no recording is running. The static
 * recording flag ties the starts together, and onDestroy clears it, detaches and stops the
 * projection and drops pending posts.
 */
package com.prisario.mix.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.prisario.mix.data.AudioItem;

import app.dj.recorder.AbstractRecorder;
import app.dj.recorder.InternalAudioRecorder;
import app.platform.ToastUtils;
import app.player.PlayerManager;
import app.player.config.PlayerConfig;
import app.record.RecordServiceTask;
import app.util.AppUtils;
import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

/**
 * Foreground service that records the audio the decks play (internal audio) through the screen
 * capture the user allowed, and shows the recording notification with a play/pause action per
 * deck. It stops when the recording ends.
 */
public class RecordService extends Service {
    public static final String CHANNEL_ID = "record_channel_id";
    public static final int NOTIFICATION_ID = 1111;
    /**
     * Static and volatile, so each start of the service and code elsewhere read the latest value;
     * it is set only after the recorder has actually started.
     */
    public static volatile boolean recording;
    /**
     * Main-thread handler for notification refreshes; it is emptied in onDestroy so no refresh
     * runs after the service is gone.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public MediaProjection projection;

    /**
     * Uses startForegroundService, so the service must reach startForeground soon after the start;
     * onStartCommand does that on every path except a refresh during a recording.
     */
    public static void startRecordService(Context context, String action) {
        Intent intent = new Intent(context, RecordService.class);
        intent.setAction(action);
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        // A refresh only counts while recording; otherwise the action falls through, the
        // notification is raised and the service stops itself below.
        if ("ACTION_UPDATE_NOTIFICATION".equals(action) && recording) {
            handler.post(new RecordServiceTask(this));
            return START_NOT_STICKY;
        }
        // Every start comes through startForegroundService, so the notification goes up first.
        startForegroundNotification();
        if ("ACTION_RECORD_INTERNAL".equals(action)) {
            startInternalRecording(intent);
        } else if ("ACTION_PLAY_PAUSE_1".equals(action)) {
            PlayerManager.getInstance().getTrack(0).togglePlayPause();
        } else if ("ACTION_PLAY_PAUSE_2".equals(action)) {
            PlayerManager.getInstance().getTrack(1).togglePlayPause();
        }
        // Play/pause taps, failed starts and refreshes outside a recording all end here, so the
        // service does not stay up without a recording.
        if (!recording) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    public final void startInternalRecording(Intent intent) {
        AbstractRecorder recorder = PlayerManager.getInstance().getCurrent();
        // Returns when the current recorder is not an internal-audio one or is already recording,
        // which keeps a repeated start from opening a second projection.
        if (!(recorder instanceof InternalAudioRecorder) || recorder.isRecording()) {
            return;
        }
        InternalAudioRecorder internal = (InternalAudioRecorder) recorder;
        // The result code and data are those the screen-capture consent returned to the caller; a
        // missing result code reads as 0.
        projection = internal.getProjectionManager().getMediaProjection(intent.getIntExtra("resultCode", 0),
                intent.getParcelableExtra("resultData"));
        internal.mediaProjection = projection;
        if (projection != null && internal.startRecording()) {
            recording = true;
            internal.resumeRecording(intent.getStringExtra("outputFolder"));
        } else {
            // A projection obtained here whose recorder failed to start stays in the field; the
            // stopSelf that follows leads to onDestroy stopping it.
            ToastUtils.showToast(this, R.string.failed);
        }
    }

    public void startForegroundNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on the first call; later calls find it and reuse it.
        if (ViewUtils.hasNotificationChannels() && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.dj_record),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notify_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.background_tip))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false);
        PlayerConfig config = PlayerManager.getInstance().dispatcher;
        // One action per deck, 0 then 1, and only for a deck holding a valid item; the icon shows
        // pause while that deck plays, and the boolean tells the intent whether it is the first
        // deck.
        for (int playerId = 0; playerId < 2; playerId++) {
            AudioItem item = config.items.get(playerId);
            if (AppUtils.isValidItem(item)) {
                builder.addAction(config.playing.get(playerId) ? R.drawable.vector_main_pause : R.drawable.vector_main_play,
                        item.title, AppUtils.createPlayPauseIntent(this, playerId == 0));
            }
        }
        Notification notification = builder.build();
        // From Android 10 the foreground type is passed, here media projection, which the screen
        // capture runs under.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared first, so later starts see no recording, and the recorder no longer holds this
        // service's projection.
        recording = false;
        AbstractRecorder recorder = PlayerManager.getInstance().getCurrent();
        if (recorder instanceof InternalAudioRecorder) {
            ((InternalAudioRecorder) recorder).mediaProjection = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        // Drops any RecordServiceTask still queued for this service.
        handler.removeCallbacksAndMessages(null);
        // true also removes the recording notification.
        stopForeground(true);
        super.onDestroy();
    }
}
