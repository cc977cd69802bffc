/*
 * Runnable that opens AudioSelectActivity from the home activity with argument 3. requireNonNull
 * throws at once if the activity is null.
 */
package app.mix.listener;

import com.prisario.mix.activity.HomeActivity;
import com.prisario.ringtone.activity.AudioSelectActivity;

import java.util.Objects;

public final class HomeRingtoneRecordTask implements Runnable {
    public final HomeActivity activity;

    @Override
    public final void run() {
        HomeActivity homeActivity = this.activity;
        Objects.requireNonNull(homeActivity);
        AudioSelectActivity.start(homeActivity, 3);
    }

    public HomeRingtoneRecordTask(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }
}
