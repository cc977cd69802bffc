/*
 * Opens the audio library from the DeckControls' activity and passes the index given at
 * construction.
 */
package app.main.loop;

import com.prisario.mix.activity.ActivityAudioLibrary;

/* Task: Opens the library screen for the given index. */
public final class LibraryLaunchTask implements Runnable {
    public final DeckControls target;
    public final int position;

    public LibraryLaunchTask(DeckControls panel, int value) {
        this.target = panel;
        this.position = value;
    }

    @Override
    public void run() {
        ActivityAudioLibrary.startForOutput(target.activity, position);
    }
}
