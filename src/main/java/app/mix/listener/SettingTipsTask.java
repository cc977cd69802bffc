/*
 * Runnable that posts a ShuffleState carrying the given flag, with the settings activity passed as
 * the event's origin.
 */
package app.mix.listener;

import com.prisario.mix.activity.SettingActivity;

import app.playlist.AudioDataManager;
import app.model.ShuffleState;

public class SettingTipsTask implements Runnable {
    public final boolean enabled;
    public final SettingActivity activity;

    public SettingTipsTask(SettingActivity settingActivity, boolean z) {
        this.activity = settingActivity;
        this.enabled = z;
    }

    @Override
    public void run() {
        AudioDataManager.getInstance().postEventFrom(new ShuffleState(this.enabled), this.activity);
    }
}
