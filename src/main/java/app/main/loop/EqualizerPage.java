/*
 * Builds the equalizer page from one layout and attaches an EqualizerPanel to each half: the left
 * half for track 0, the right half for track 1.
 */
package app.main.loop;

import android.view.ViewGroup;

import com.prisario.mix.activity.MainActivity;

import mix.music.djing.remix.song.R;

public class EqualizerPage extends AttachedViewHolder<MainActivity> {

    public EqualizerPage(MainActivity parent, ViewGroup root) {
        super(parent, root, R.layout.activity_main_eq_layout, true);
        // Consumes touches on the page background through a shared no-op listener.
        childView.setOnTouchListener(NoOpTouchListener.INSTANCE);
        new EqualizerPanel(parent, this, childView.findViewById(R.id.eq_layout_left), true);
        new EqualizerPanel(parent, this, childView.findViewById(R.id.eq_layout_right), false);
    }
}
