/*
 * Decides whether the music activity's header scrolls with its list. If the last list item is
 * fully visible, the header gets no scroll flags. Otherwise it gets flag set 21. The updated
 * layout params are written back, and any exception is printed and ignored.
 */
package app.mix.listener;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.mix.activity.BeatMusicActivity;

import java.util.Objects;

public final class BeatMusicScrollTask implements Runnable {
    public final BeatMusicActivity activity;

    @Override
    public final void run() {
        BeatMusicActivity musicActivity = this.activity;
        Objects.requireNonNull(musicActivity);
        try {
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) musicActivity.headLayout.getLayoutParams();
            // Targets the last adapter position. With an empty list that position is -1, no holder
            // is found, and flags stays 1.
            RecyclerView.ViewHolder holder = musicActivity.recyclerView.findViewHolderForAdapterPosition(musicActivity.itemAdapter.getItemCount() - 1);
            int flags = 1;
            if (holder != null) {
                Rect rect = new Rect();
                holder.itemView.getLocalVisibleRect(rect);
                // A visible height equal to the item's full height selects 0.
                flags = rect.height() == holder.itemView.getHeight() ? 0 : 1;
            }
            if (flags != 0) {
                layoutParams.setScrollFlags(21);
            } else {
                // Zero scroll flags leave the header in place while the list scrolls.
                layoutParams.setScrollFlags(0);
            }
            musicActivity.headLayout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BeatMusicScrollTask(BeatMusicActivity beatMusicActivity) {
        this.activity = beatMusicActivity;
    }
}
