/*
 * Deletes one track from one playlist in the database, then reports the outcome with a toast.
 */
package app.audio.menu;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.platform.Logger;
import app.platform.ToastUtils;
import app.playlist.AudioDataManager;
import app.playlist.database.DatabaseHelper;
import app.model.ItemInSet;

import mix.music.djing.remix.song.R;

public final class RemoveFromListTask implements Runnable {
    public final AudioItemMenu menu;

    public RemoveFromListTask(AudioItemMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void run() {
        AudioItem item = this.menu.item;
        AudioItemSet set = this.menu.set;
        DatabaseHelper helper = DatabaseHelper.getInstance();
        boolean success;
        try {
            // Removes every playlist_map row whose p_id is the set id and whose data is the item
            // path.
            helper.dbManager.openDatabase().delete("playlist_map", "p_id = ? and data = ?",
                    new String[]{String.valueOf(set.id), item.path});
            success = true;
        } catch (Exception e) {
            Logger.error(helper.getClass().getSimpleName(), e);
            success = false;
        } finally {
            // The database is closed on success and on failure alike.
            helper.dbManager.closeDatabase();
        }
        ToastUtils.show(this.menu.activity, success ? R.string.succeed : R.string.failed);
        if (success) {
            // Only a successful delete posts an ItemInSet event carrying the same item and set.
            AudioDataManager.getInstance().postEvent(new ItemInSet(this.menu.item, this.menu.set));
        }
    }
}
