/*
 * Loads the folder song sets off the main thread and ends each set's path with a slash. It then
 * hands the list to the activity on the UI thread, which replaces its audioSets and redraws the
 * list.
 */
package com.prisario.music.activity;

import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;

import app.playlist.AudioDataManager;

public final class ScanTask implements Runnable {
    public final ScanSettingActivity activity;

    public ScanTask(ScanSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final ArrayList<AudioItemSet> list = AudioDataManager.getInstance().getFolderSets();
        for (AudioItemSet set : list) {
            String filePath = set.path;
            // The trailing slash lets the adapter's prefix check compare a folder path with the
            // set's path. For example, /m/a becomes /m/a/, while paths already ending in '/' stay
            // unchanged.
            if (filePath != null && !filePath.endsWith("/")) {
                filePath += "/";
                set.path = filePath;
            }
        }
        final Callback callback = new Callback(list);
        activity.runOnUiThread(callback);
    }

    private final class Callback implements Runnable {
        private final ArrayList<AudioItemSet> list;

        public Callback(ArrayList<AudioItemSet> list) {
            this.list = list;
        }

        @Override
        public void run() {
            activity.audioSets.clear();
            activity.audioSets.addAll(list);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
