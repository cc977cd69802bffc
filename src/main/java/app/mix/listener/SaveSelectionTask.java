package app.mix.listener;

import app.playlist.AudioDataManager;
import app.playlist.db.PlaylistDao;
import app.model.PlaylistChangedEvent;
import app.platform.ToastUtils;

import com.prisario.mix.activity.ActivityAudioItemSelect;
import com.prisario.mix.data.AudioItemSet;

import java.util.List;
import java.util.Objects;

/**
 * Runs on the task executor. It inserts the chosen items into the activity's set, reports the
 * result and closes on success.
 */
public final class SaveSelectionTask implements Runnable {
    public final ActivityAudioItemSelect activity;
    public final List selectedItems;

    @Override
    public final void run() {
        ActivityAudioItemSelect save = this.activity;
        List save2 = this.selectedItems;
        Objects.requireNonNull(save);
        PlaylistDao playlistDao = AudioDataManager.getInstance().playlistDao;
        AudioItemSet saveSet = save.audioSet;
        int insertItemsToSongs = playlistDao.addItems(save2, saveSet);
        // A toast is shown for every outcome, including negative counts.
        ToastUtils.showToast(save, 0, PlaylistDao.getResultMessage(save, saveSet.sourceType, insertItemsToSongs));
        // A negative count means failure: no event is posted and the screen stays open.
        if (insertItemsToSongs >= 0) {
            AudioDataManager.getInstance().postEvent(new PlaylistChangedEvent());
            // finish is handed to the UI thread because this runs on the executor.
            save.runOnUiThread(() -> save.finish());
        }
    }

    public SaveSelectionTask(ActivityAudioItemSelect activityAudioItemSelect, List list) {
        this.activity = activityAudioItemSelect;
        this.selectedItems = list;
    }
}
