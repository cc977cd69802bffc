/*
 * Handles a pick in the time-mode list. The dialog is dismissed and the clicked position is stored
 * as "time_mode". MediaUtils.invalidIndex is reset, a change event is posted, and the setting
 * row's tips show the new mode.
 */
package app.mix.listener;

import android.view.View;
import android.widget.AdapterView;

import com.prisario.mix.activity.SettingActivity;

import app.playlist.AudioDataManager;
import app.platform.dialog.DialogManager;
import app.util2.MediaUtils;
import app.util2.SettingsPreferences;
import app.mix.event.TimeModeChangedEvent;

import java.util.Objects;

public final class SettingTimeModeListener implements AdapterView.OnItemClickListener {
    public final SettingActivity activity;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        SettingActivity settingActivity = this.activity;
        Objects.requireNonNull(settingActivity);
        DialogManager.dismiss();
        // The list position itself is the stored value, e.g. a tap on the third row stores 2.
        SettingsPreferences.getInstance().putInt("time_mode", i);
        // Reset before the event is posted, so receivers of TimeModeChangedEvent see -1.
        MediaUtils.invalidIndex = -1;
        AudioDataManager.getInstance().postEvent(new TimeModeChangedEvent());
        settingActivity.timeModeItem.setTips(settingActivity.getTimeModeTips(i));
    }

    public SettingTimeModeListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }
}
