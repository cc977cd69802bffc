/*
 * After hiding the guide's other children, finds the deck's add_music_left button inside the main
 * middle layout. It places the guide's add_music view against that button, with 48 and two zeros.
 */
package app.main.loop;

import android.view.View;

import mix.music.djing.remix.song.R;

/* Task: Positions the guide's add-music view next to the deck's add-music button. */
public final class AddMusicAlignTask implements Runnable {
    public final GuideOverlay target;

    public AddMusicAlignTask(GuideOverlay guide) {
        this.target = guide;
    }

    @Override
    public void run() {
        target.hideOtherChildren();
        View layout1 = target.container.findViewById(R.id.activity_main_middle_layout);
        // The chained lookups throw if either middle layout is missing from the container.
        View addDj = layout1.findViewById(R.id.activity_main_middle_layout_middle)
                .findViewById(R.id.add_music_left);
        View addMusic =
                target.childView.findViewById(
                                R.id.add_music);
        target.positionRelativeTo(addMusic, addDj, 48, 0, 0);
    }
}
