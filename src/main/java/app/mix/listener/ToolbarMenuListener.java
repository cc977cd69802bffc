/*
 * Handles toolbar menu clicks in the item-select activity. Save closes the screen at once when
 * nothing is selected. Otherwise it queues a SaveSelectionTask on the background executor, but
 * only while no save is pending.
 */
package app.mix.listener;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mix.activity.ActivityAudioItemSelect;

import app.platform.thread.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Objects;

import mix.music.djing.remix.song.R;

public final class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
    public final ActivityAudioItemSelect activity;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ActivityAudioItemSelect activityAudioItemSelect = this.activity;
        Objects.requireNonNull(activityAudioItemSelect);
        if (menuItem.getItemId() == R.id.menu_save) {
            // A copy is taken so later selection changes on screen do not alter the list the
            // background task saves.
            ArrayList arrayList = new ArrayList(activityAudioItemSelect.adapter.selectedItems);
            if (arrayList.isEmpty()) {
                activityAudioItemSelect.finish();
            } else if (!activityAudioItemSelect.hasPendingUpdate) {
                // Set before queuing, so repeated taps while it is true queue no second save.
                activityAudioItemSelect.hasPendingUpdate = true;
                BackgroundExecutor.get().execute(new SaveSelectionTask(activityAudioItemSelect, arrayList));
            }
        }
        // Returns true for every menu item, including ones other than save.
        return true;
    }

    public ToolbarMenuListener(ActivityAudioItemSelect activityAudioItemSelect) {
        this.activity = activityAudioItemSelect;
    }
}
