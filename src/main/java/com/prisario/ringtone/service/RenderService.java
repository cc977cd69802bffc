/*
 * Runs as a started, unbound service that listens to ConvertManager from onCreate to onDestroy.
 * While the static background flag is set, each progress callback posts the progress notice
 * through startForeground. A finish or failure drops foreground and posts the final notice when
 * there is one. Once nothing is pending it clears background and stops the service if no job is
 * current either. Other code starts it with an action through sendAction.
 */
package com.prisario.ringtone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.prisario.audio.AudioProcessor;
import com.prisario.ringtone.entity.Audio;

import app.audio.notify.RenderNotification;
import app.audio.notify.RenderNotificationInfo;
import app.core.ringtone.media.player.render.ConvertManager;
import app.platform.Logger;

import mix.music.djing.remix.song.R;

/**
 * Keeps the render queue going once its screen is left: while background is set it shows the
 * running job's progress in a notification (in the foreground) and then that the job ended.
 * ACTION_COMPlETE_NOTIFICATION, sent when the render screen is shown, takes the notice away.
 */
public class RenderService extends Service implements ConvertManager.Listener {
    public static final String ACTION_COMPLETE_NOTIFICATION = "ACTION_COMPlETE_NOTIFICATION";
    public static final int NOTIFICATION_ID = 1001;
    /**
     * Shared through the class rather than an instance; volatile makes a write from any thread
     * visible to the callbacks here. It is cleared when the notice is taken away or the pending
     * queue runs empty.
     */
    public static volatile boolean background;

    public RenderNotification notification;
    public boolean foreground;

    public static void sendAction(Context context, String action, Bundle extras) {
        Intent intent = new Intent(context, RenderService.class);
        intent.setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A failed start is logged rather than thrown back to the caller.
        try {
            context.startService(intent);
        } catch (Exception e) {
            Logger.error("RenderService", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notification = new RenderNotification(this);
        ConvertManager.getInstance().listeners.add(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_COMPLETE_NOTIFICATION.equals(intent.getAction())) {
            background = false;
            leaveForeground();
            notification.manager.cancel(NOTIFICATION_ID);
            stopIfIdle();
        }
        // START_NOT_STICKY keeps the system from recreating the service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ConvertManager.getInstance().listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final void leaveForeground() {
        if (foreground) {
            foreground = false;
            stopForeground(true);
        }
    }

    public final void stopIfIdle() {
        ConvertManager manager = ConvertManager.getInstance();
        if (manager.getCurrentAudio() == null && manager.getPendingCount() == 0) {
            stopSelf();
        }
    }

    @Override
    public void onConvertStart(Audio audio) {
    }

    @Override
    public void onConvertProgress(Audio audio, int progress) {
        if (background) {
            RenderNotificationInfo info = new RenderNotificationInfo(audio.title, progress, getString(R.string.render_in_progress), audio.type);
            try {
                // Calling startForeground again with the same id replaces the notice shown, so
                // each progress step updates it; foreground is set only after the call succeeds.
                startForeground(NOTIFICATION_ID, notification.buildNotification(info));
                foreground = true;
            } catch (Exception e) {
                Logger.error("RenderService", e);
            }
        }
    }

    @Override
    public void onConvertFailed(Audio audio, int errorCode) {
        showResult(audio, errorCode == AudioProcessor.ERROR_CANCELLED ? null : getString(R.string.convert_fail));
    }

    @Override
    public void onConvertFinished(Audio audio) {
        showResult(audio, getString(R.string.render_completed));
    }

    /**
     * In the background the job's end stays in the notification (text null: none); the service
     * stops once the queue is empty.
     */
    public final void showResult(Audio audio, String text) {
        leaveForeground();
        if (background && text != null) {
            // leaveForeground runs first because stopForeground(true) removes the foreground
            // notice, so a result posted before it would be taken away at once. The final notice
            // shows 100 with the result text.
            notification.manager.notify(NOTIFICATION_ID, notification.buildNotification(new RenderNotificationInfo(audio.title, 100, text, audio.type)));
        }
        if (ConvertManager.getInstance().getPendingCount() == 0) {
            background = false;
            stopIfIdle();
        }
    }

    @Override
    public void updateWaitTips(Audio audio) {
    }
}
