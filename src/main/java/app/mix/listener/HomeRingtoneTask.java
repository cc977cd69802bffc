/*
 * Runnable that opens AudioSelectActivity from the home activity with argument 2. requireNonNull
 * throws at once if the activity is null.
 */
package app.mix.listener;

import com.prisario.mix.activity.HomeActivity;
import com.prisario.ringtone.activity.AudioSelectActivity;

import java.util.Objects;

public final class HomeRingtoneTask implements Runnable {
    public final HomeActivity activity;

    @Override
    public final void run() {
        HomeActivity homeActivity = this.activity;
        Objects.requireNonNull(homeActivity);
        AudioSelectActivity.start(homeActivity, 2);
    }

    public HomeRingtoneTask(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }
}
