/*
 * Runs on each fragment back-stack change in the audio library activity. It updates the banner
 * container's hidden state from the stack depth, then reruns onPreCreate.
 */
package app.mix.listener;

import androidx.fragment.app.FragmentManager;

import com.prisario.mix.activity.ActivityAudioLibrary;

import app.platform.ToastUtils;

public final class BackStackChangeListener implements FragmentManager.OnBackStackChangedListener {
    public final ActivityAudioLibrary activity;

    @Override
    public final void onBackStackChanged() {
        ActivityAudioLibrary activityAudioLibrary = this.activity;
        // setHidden receives true while any entry is on the back stack, e.g. a count of 1, and
        // false once the count returns to 0.
        ToastUtils.setHidden(activityAudioLibrary.bannerContainer, activityAudioLibrary.getSupportFragmentManager().getBackStackEntryCount() != 0);
        this.activity.onPreCreate();
    }

    public BackStackChangeListener(ActivityAudioLibrary activityAudioLibrary) {
        this.activity = activityAudioLibrary;
    }
}
