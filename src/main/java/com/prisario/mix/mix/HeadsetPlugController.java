/*
 * Listens for the system's audio-becoming-noisy broadcast, which is sent when audio output is
 * about to fall back to the speaker. When the key_bluetooth_auto_stop setting is on, it pauses
 * every track engine and the beat player. It then tells the registered HeadsetPlugListener
 * objects, calling them on the main thread. One shared instance is built lazily on the application
 * context, and building it also registers it as a receiver.
 */
package com.prisario.mix.mix;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.Iterator;

import app.audio.player.PlayerController;
import app.player.PlayerManager;
import app.platform.prefs.PreferenceStore;
import app.util2.SettingsPreferences;
import app.platform.thread.BackgroundExecutor;
import app.platform.ActivityTracker;
import app.platform.Logger;
import app.platform.MainHandler;

public class HeadsetPlugController extends BroadcastReceiver {
    @SuppressLint("StaticFieldLeak")
    public static volatile HeadsetPlugController instance;
    /**
     * This is the application context, so holding it in a static singleton does not keep an
     * activity alive.
     */
    public final Context context;
    public boolean paused;

    public interface HeadsetPlugListener {
        void onHeadsetUnplugged();
    }

    /**
     * Entries are cast to HeadsetPlugListener when iterated, so anything else throws ClassCastException. The
     * list is only walked on the main thread.
     */
    public final ArrayList listeners = new ArrayList();

    public static HeadsetPlugController getInstance() {
        if (instance == null) {
            synchronized (HeadsetPlugController.class) {
                if (instance == null) {
                    instance = new HeadsetPlugController(ActivityTracker.getInstance().application);
                }
            }
        }
        return instance;
    }

    public HeadsetPlugController(Application application) {
        this.context = application;
        // Registration happens here, so broadcasts start arriving as soon as the instance exists.
        application.registerReceiver(this, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }



    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        Logger.log("onReceive action:" + intent);
        // 监听断联
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            PreferenceStore config = SettingsPreferences.getInstance();
            // Defaults to false, so nothing is paused until the user has turned the setting on.
            if (config.getBoolean("key_bluetooth_auto_stop", false)) {
                pauseWithOutSlide();
            }
        }
    }

    private void pauseWithOutSlide() {
        Logger.log("pauseWithOutSlide111:");
        PlayerManager audioPlayerManager = PlayerManager.getInstance();
        // Both decks and the beat player.
        for (int i10 = 0; i10 < audioPlayerManager.tracks.length; i10++) {
            // Pauses the engine of each entry in tracks, however many there are, before it pauses
            // the beat player.
            audioPlayerManager.tracks[i10].engine.pause();
        }
        PlayerController ahDjController = audioPlayerManager.playerController;
        ahDjController.player.pause();

        // Listeners are told only after the pause calls have returned.
        pauseOnMainThread();
    }

    // 有可能是子线程
    public final void pauseOnMainThread() {
        // Off the main thread, the call reposts itself through MainHandler. The reposted call
        // checks again, finds itself on the main thread and runs the loop, so listeners are never
        // called from a worker thread.
        if (BackgroundExecutor.isMainThread()) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ((HeadsetPlugListener) iterator.next()).onHeadsetUnplugged();
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    HeadsetPlugController.this.pauseOnMainThread();
                }
            });
        }
    }



}
