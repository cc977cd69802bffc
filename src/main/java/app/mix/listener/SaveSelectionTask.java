/*
 * Adds the chosen items to the activity's target set through the playlist DAO. It shows a result
 * toast for the returned count. On success it posts a playlist-changed event and closes the
 * activity.
 */
package app.mix.listener;

import app.playlist.AudioDataManager;
import app.playlist.db.PlaylistDao;
import app.model.PlaylistChangedEvent;
import app.platform.ToastUtils;

import com.prisario.mix.activity.ActivityAudioItemSelect;
import com.prisario.mix.data.AudioItemSet;

import java.util.List;
import java.util.Objects;

public final class SaveSelectionTask implements Runnable {
    public final ActivityAudioItemSelect activity;
    public final List selectedItems;

    @Override
    public final void run() {
        ActivityAudioItemSelect activity = this.activity;
        Objects.requireNonNull(activity);
        PlaylistDao playlistDao = AudioDataManager.getInstance().playlistDao;
        AudioItemSet saveSet = activity.audioSet;
        // A negative count marks failure; the toast is shown either way, built from the set's
        // source type and this count.
        int insertedCount = playlistDao.addItems(this.selectedItems, saveSet);
        ToastUtils.showToast(activity, 0, PlaylistDao.getResultMessage(activity, saveSet.sourceType, insertedCount));
        if (insertedCount >= 0) {
            AudioDataManager.getInstance().postEvent(new PlaylistChangedEvent());
            // finish runs through runOnUiThread because this task can run off the main thread, as
            // ToolbarMenuListener queues it on BackgroundExecutor.
            activity.runOnUiThread(() -> activity.finish());
        }
    }

    public SaveSelectionTask(ActivityAudioItemSelect activityAudioItemSelect, List list) {
        this.activity = activityAudioItemSelect;
        this.selectedItems = list;
    }
}
