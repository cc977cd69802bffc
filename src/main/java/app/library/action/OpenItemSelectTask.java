/*
 * Opens the item selection screen for a newly created set and passes along the library activity's
 * landscapeRequested flag.
 */
package app.library.action;

import com.prisario.mix.activity.ActivityAudioItemSelect;
import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.data.AudioItemSet;

public final class OpenItemSelectTask implements Runnable {
    public final NewPlaylistDialog owner;
    public final AudioItemSet set;

    public OpenItemSelectTask(NewPlaylistDialog owner, AudioItemSet set) {
        this.owner = owner;
        this.set = set;
    }

    /**
     * The cast requires owner.activity to be an ActivityAudioLibrary; CreatePlaylistTask checks
     * this before posting the task.
     */
    @Override public void run() {
        ActivityAudioItemSelect.start(owner.activity, set,
                ((ActivityAudioLibrary) owner.activity).landscapeRequested);
    }
}
