/*
 * Refreshes selection state in the set-select activity. If a BaseMusicFragment is in the fragment
 * container, it refreshes against the activity's presenter; otherwise the presenter refreshes
 * itself.
 */
package app.mix.listener;

import app.audio.fragment.BaseMusicFragment;
import app.audio.fragment.FloatingButtonController;

import com.prisario.mix.activity.ActivityAudioSetSelect;

import mix.music.djing.remix.song.R;

public final class SetSelectRefreshTask implements Runnable {
    public final ActivityAudioSetSelect activity;

    @Override
    public final void run() {
        BaseMusicFragment baseMusicFragment = (BaseMusicFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.audio_fragment_container);
        FloatingButtonController FloatingButtonController = this.activity.presenter;
        // A missing fragment leaves only the presenter to update.
        if (baseMusicFragment != null) {
            baseMusicFragment.refreshSelection(FloatingButtonController);
        } else {
            FloatingButtonController.refresh();
        }
    }

    public SetSelectRefreshTask(ActivityAudioSetSelect activityAudioSetSelect) {
        this.activity = activityAudioSetSelect;
    }
}
