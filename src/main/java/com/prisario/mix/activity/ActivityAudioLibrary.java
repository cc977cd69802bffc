/*
 * Hosts the library browser, a stack of music fragments in one container, and returns the track
 * the user picks to the caller as an activity result. The options from the intent pick the
 * starting screen and decide whether the floating button may show. When a track is chosen,
 * finishWithItem records the open fragments as a list of ReflectiveCall steps in
 * LibraryModes.plans, keyed by library mode. On a later fresh start, restoreFromStack replays
 * those steps to rebuild the same screens. Pressing back removes the stored plan, and the
 * selection listener added in initView is removed again in onDestroy.
 */
package com.prisario.mix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.mix.activity.model.LibraryOptions;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.mix.listener.BackStackChangeListener;
import app.mix.listener.LibraryRefreshTask;
import app.fragment.audioset.AudioLibraryFragment;
import app.fragment.audioset.AudioListFragment;
import app.fragment.audioset.AudioQueueFragment;
import app.fragment.audioset.AudioSearchFragment;
import app.fragment.audioset.AudioSetFragment;
import app.main.loop.LibraryModes;
import app.main.loop.ReflectiveCall;
import app.playlist.AudioDataManager;
import app.audio.fragment.BaseDJMusicFragment;
import app.audio.fragment.BaseMusicFragment;
import app.audio.fragment.FloatingButtonController;
import app.util2.EmptyHolder;
import app.dialog.BaseFragment;
import privacy.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mix.music.djing.remix.song.R;

public class ActivityAudioLibrary extends BaseDJMusicActivity {
    public FloatingButtonController libraryPresenter;
    public BannerAdsContainer bannerContainer;
    public LibraryOptions options;

    public static void start(Activity activity, LibraryOptions options, boolean landscape) {
        Intent intent = new Intent(activity, ActivityAudioLibrary.class);
        intent.putExtra("KEY_LIBRARY_OPTIONS", options);
        if (landscape)
            intent.putExtra("requestLandscape", true);
        // options.type doubles as the request code, so the caller's onActivityResult can tell
        // which kind of library request returned.
        activity.startActivityForResult(intent, options.type);
    }

    public static void startForOutput(Activity activity, int requestCode) {
        // The type is the caller's request code, so the library is in output mode only when that
        // code is 123, as isOutputMode checks.
        LibraryOptions options = new LibraryOptions(requestCode, "Output");
        start(activity, options, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_library;
    }

    @Override
    public boolean readIntentOptions(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // These options are what initView, onBackPressed, finishWithItem and isOutputMode read
        // later; they are null if the extra is missing.
        options = (intent == null ? EmptyHolder.EMPTY_INTENT : intent).getParcelableExtra("KEY_LIBRARY_OPTIONS");
        return super.readIntentOptions(savedInstanceState);
    }

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        libraryPresenter = new FloatingButtonController(this);
        // Registers the selection view with the shared data manager; onDestroy removes it, and
        // that pairing must be kept.
        AudioDataManager.getInstance().selectionListeners.add(libraryPresenter.selectionView);

        // Initialize ad container
        bannerContainer = findViewById(R.id.main_adv_banner_layout);

        // Setup back stack listener
        getSupportFragmentManager().addOnBackStackChangedListener(new BackStackChangeListener(this));

        // Setup visibility
        libraryPresenter.floatingButton.setAllowShown(!isOutputMode());

        // Initialize fragment
        if (savedInstanceState == null) {
            // Runs only on a fresh start, because after recreation the fragment manager restores
            // its own fragments.
            int libraryMode = LibraryModes.getLibraryMode(options);
            // With no stored plan, a single AudioLibraryFragment is shown as the root without a
            // back-stack entry.
            if (!restoreFromStack(libraryMode)) {
                AudioLibraryFragment libraryFragment = new AudioLibraryFragment();
                Bundle args = new Bundle();
                args.putParcelable("KEY_LIBRARY_OPTIONS", options);
                libraryFragment.setArguments(args);
                showFragment(libraryFragment, false);
            }
            // The library data is reloaded only on a fresh start, whether or not a plan was
            // replayed.
            AudioDataManager.getInstance().reload();
        }
    }

    private boolean restoreFromStack(int libraryMode) {
        // Mode 0 means no saved navigation applies.
        if (libraryMode == 0) return false;

        // Steps are in the order finishWithItem stored them: the library root first, then each
        // back-stack screen from oldest to newest.
        List<ReflectiveCall> steps = LibraryModes.plans.get(libraryMode, null);
        if (ViewUtils.countOf(steps) == 0) return false;

        LinkedList<ReflectiveCall> stack = new LinkedList<>(steps);
        while (!stack.isEmpty()) {
            ReflectiveCall currentStep = stack.remove(0);
            Class<?> targetClass = currentStep.type;
            Object[] arguments = currentStep.args;

            // Restore different Fragment types based on class
            BaseDJMusicFragment restoredFragment = null;
            // Each step's args must match what the fragment's factory expects; for example an
            // AudioListFragment step needs an AudioItemSet and a Boolean.
            if (targetClass == AudioListFragment.class) {
                restoredFragment = AudioListFragment.newInstance((AudioItemSet) arguments[0],
                        (Boolean) arguments[1]);
            } else if (targetClass == AudioSearchFragment.class) {
                restoredFragment = AudioSearchFragment.newInstance((String) arguments[0]);
            } else if (targetClass == AudioQueueFragment.class) {
                restoredFragment = new AudioQueueFragment();
                restoredFragment.setArguments(new Bundle());
            } else if (targetClass == AudioSetFragment.class) {
                restoredFragment = AudioSetFragment.newInstance((Integer) arguments[0]);
            } else if (targetClass == AudioLibraryFragment.class) {
                LibraryOptions options = (LibraryOptions) arguments[0];
                AudioLibraryFragment libraryFragment = new AudioLibraryFragment();
                Bundle args = new Bundle();
                args.putParcelable("KEY_LIBRARY_OPTIONS", options);
                libraryFragment.setArguments(args);
                restoredFragment = libraryFragment;
            }

            if (restoredFragment != null) {
                // The library root replaces the container contents, and every other screen is
                // pushed on the back stack over it.
                showFragment(restoredFragment, restoredFragment.getClass() != AudioLibraryFragment.class);
                // Each transaction runs at once, so the next step's showFragment finds the
                // fragment just added as the current one to hide.
                getSupportFragmentManager().executePendingTransactions();
            }
        }
        // Returns true whenever the plan has steps, even if none of their classes matched.
        return true;
    }

    @Override
    public void onBackPressed() {
        int resultCode = LibraryModes.getLibraryMode(options);
        // Backing out discards the saved plan, so the next start opens at the library root.
        LibraryModes.plans.remove(resultCode);

        // While selection mode is visible, back only leaves selection mode and does not close the
        // screen.
        if (libraryPresenter != null && libraryPresenter.selectionView.isSelectionVisible()) {
            libraryPresenter.selectionView.exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPreCreate() {
        // Posting defers the refresh task until the content view handles its message queue;
        // nothing is posted when there is no content view yet.
        if (contentView != null)
            contentView.post(new LibraryRefreshTask(this));
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Pushed fragments hide the current one instead of replacing it, so it keeps its state and
        // comes back when the entry is popped.
        if (addToBackStack) {
            // Hide current
            BaseMusicFragment current = (BaseMusicFragment) getSupportFragmentManager().findFragmentById(R.id.audio_fragment_container);
            if (current != null) transaction.hide(current);

            // Add new
            transaction.add(R.id.audio_fragment_container, fragment, fragment.getClass().getName());
            // The back-stack name and the tag are both the class name; finishWithItem relies on
            // this to match entries to fragments.
            transaction.addToBackStack(fragment.getClass().getName());
        } else {
            // Replace current
            transaction.replace(R.id.audio_fragment_container, fragment, fragment.getClass().getName());
        }

        // commitAllowingStateLoss lets this commit run even after the activity has saved its
        // state, at the cost of that change not being saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        if (libraryPresenter != null) {
            // Removes the listener added in initView, so the shared manager stops calling this
            // activity's selection view.
            AudioDataManager.getInstance().selectionListeners.remove(libraryPresenter.selectionView);
        }
        super.onDestroy();
    }

    public boolean isOutputMode() {
        return options.type == 123;
    }

    public void finishWithItem(AudioItem audioItem) {
        int resultCode = LibraryModes.getLibraryMode(options);
        // Any old plan is dropped first, so the stored plan is either absent or matches the
        // current stack.
        LibraryModes.plans.remove(resultCode);

        if (resultCode != 0) {
            ArrayList<ReflectiveCall> planList = new ArrayList<>();
            FragmentManager fragmentManager = getSupportFragmentManager();

            // Walks back-stack entries from oldest to newest so the plan replays them in the same
            // order.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                FragmentManager.BackStackEntry stackEntry = fragmentManager.getBackStackEntryAt(i);
                if (stackEntry.getName() != null) {
                    // Counts newer entries with the same name, so the right instance is chosen
                    // when one class is on the stack more than once.
                    int newerWithName = 0;
                    for (int j = i + 1; j < fragmentManager.getBackStackEntryCount(); j++) {
                        if (stackEntry.getName().equals(fragmentManager.getBackStackEntryAt(j).getName())) newerWithName++;
                    }
                    Fragment fragment = null;
                    List<Fragment> added = fragmentManager.getFragments();
                    // Scans added fragments from newest to oldest, skipping newerWithName tag
                    // matches. Example: entries AudioListFragment at 0 and 1 give newerWithName 1
                    // for entry 0, so the newest match is skipped and the older fragment is taken.
                    for (int k = added.size() - 1; k >= 0 && fragment == null; k--) {
                        if (stackEntry.getName().equals(added.get(k).getTag()) && newerWithName-- == 0) fragment = added.get(k);
                    }
                    if (fragment instanceof BaseDJMusicFragment) {
                        BaseDJMusicFragment musicFragment = (BaseDJMusicFragment) fragment;
                        planList.add(musicFragment.getPlaybackController());
                    }
                }
            }

            // The root AudioLibraryFragment is not on the back stack, so it is put in front as the
            // first step, built from its options.
            if (!planList.isEmpty()) {
                AudioLibraryFragment firstFragment = (AudioLibraryFragment) fragmentManager
                        .findFragmentByTag(AudioLibraryFragment.class.getName());
                if (firstFragment != null) {
                    planList.add(0, new ReflectiveCall(firstFragment.getClass(), new Object[]{firstFragment.options}));
                    // The plan is stored only when the root fragment is found; without it the
                    // steps are discarded.
                    LibraryModes.plans.put(resultCode, planList);
                }
            }
        }

        Intent result = new Intent();
        result.putExtra("KEY_AUDIO_ITEM", audioItem);
        // The picked item goes back to the caller in the result intent whether or not a plan was
        // stored.
        setResult(RESULT_OK, result);
        finish();
    }
}
