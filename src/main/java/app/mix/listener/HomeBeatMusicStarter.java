/*
 * Runnable that starts BeatMusicActivity from the home activity through AndroidUtil.start.
 */
package app.mix.listener;

import com.prisario.mix.activity.BeatMusicActivity;
import com.prisario.mix.activity.HomeActivity;
import com.lb.library.AndroidUtil;

public final class HomeBeatMusicStarter implements Runnable {
    public final HomeActivity activity;

    @Override
    public final void run() {
        AndroidUtil.start(this.activity, BeatMusicActivity.class);
    }

    public HomeBeatMusicStarter(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }
}
