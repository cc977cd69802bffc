/*
 * Lets the user pick an audio set, starting from an AudioSetFragment in a single fragment
 * container, and then runs a background task with the chosen set. initView collects the set, item
 * and item list passed in, adds the presenter's selection view as a listener on the data manager,
 * and shows the first fragment. Each back-stack change posts a refresh task. onEvent reacts to the
 * first AudioSetHolder event by starting a SetSelectionTask on the background executor, and
 * onDestroy removes the selection listener again.
 */
package com.prisario.mix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.mix.listener.SetSelectBackListener;
import app.mix.listener.SetSelectRefreshTask;
import app.mix.listener.SetSelectionTask;
import app.fragment.audioset.AudioSetFragment;
import app.playlist.AudioDataManager;
import app.model.AudioSetHolder;
import app.audio.fragment.BaseMusicFragment;
import app.audio.fragment.FloatingButtonController;
import app.util2.EmptyHolder;
import app.dialog.BaseFragment;
import app.platform.TempDataHolder;
import app.platform.StatusBarUtils;
import app.platform.thread.BackgroundExecutor;

import java.util.List;

import mix.music.djing.remix.song.R;

public class ActivityAudioSetSelect extends BaseDJMusicActivity {
    public static final int NO_POSITION = 0;
    public FloatingButtonController presenter;
    public AudioItemSet audioSet;
    public AudioItem audioItem;
    public List<AudioItem> audioItems;
    public boolean hasStarted;

    public static void start(Activity activity, AudioItemSet audioSet, boolean landscape) {
        Intent intent = new Intent(activity, ActivityAudioSetSelect.class);
        intent.putExtra("KEY_AUDIO_SET", audioSet);
        if (landscape)
            intent.putExtra("requestLandscape", true);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_set_select;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) intent = EmptyHolder.EMPTY_INTENT;
        // Extras are read from EmptyHolder.EMPTY_INTENT when the intent is null, so both fields
        // are null when nothing was passed.
        audioSet = intent.getParcelableExtra("KEY_AUDIO_SET");
        audioItem = intent.getParcelableExtra("KEY_AUDIO_ITEM");
        // The item list is handed over through TempDataHolder rather than the intent and is cast
        // to a raw List.
        audioItems = (List) TempDataHolder.get("KEY_AUDIO_ITEMS", true);

        if (!landscapeRequested)
            StatusBarUtils.applyStatusBarPadding(view.findViewById(R.id.status_bar_space));

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new SetSelectBackListener(this));

        // Initialize selection presenter
        presenter = new FloatingButtonController(this);
        // Added here and removed in onDestroy; both steps must stay paired on the shared manager.
        AudioDataManager.getInstance().selectionListeners.add(presenter.selectionView);

        // Setup back stack listener
        getSupportFragmentManager().addOnBackStackChangedListener(this::onPreCreate);

        // Initialize fragment
        if (savedInstanceState == null) {
            // The first fragment is created only on a fresh start; after recreation the fragment
            // manager restores the existing one.
            AudioSetFragment fragment = AudioSetFragment.newInstance(-6);
            showFragment(fragment, false);
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            AudioDataManager.getInstance().selectionListeners.remove(presenter.selectionView);
        }
        super.onDestroy();
    }

    @Override
    public void onPreCreate() {
        // Posting defers the refresh until the content view's queue runs; this is also the
        // back-stack listener, so every push or pop triggers it.
        if (contentView != null) contentView.post(new SetSelectRefreshTask(this));
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // A pushed fragment hides the current one instead of replacing it.
        if (addToBackStack) {
            // Hide current
            BaseMusicFragment current = (BaseMusicFragment) getSupportFragmentManager().findFragmentById(R.id.audio_fragment_container);
            if (current != null) transaction.hide(current);

            // Add new
            transaction.add(R.id.audio_fragment_container, fragment, fragment.getClass().getName());
            // Entries get no name here, unlike the library screen.
            transaction.addToBackStack(null);
        } else {
            // Replace current
            transaction.replace(R.id.audio_fragment_container, fragment, fragment.getClass().getName());
        }

        // commitAllowingStateLoss lets the commit go ahead after state is saved, and such a change
        // is not kept across recreation.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof AudioSetHolder) {
            AudioItemSet selectedSet = ((AudioSetHolder) event).set;
            // hasStarted lets only the first set event start a selection task; any later
            // AudioSetHolder event is ignored for the life of this activity.
            if (!hasStarted) {
                hasStarted = true;
                // Execute in background
                BackgroundExecutor.getInstance().execute(
                        new SetSelectionTask(this, selectedSet)
                );
            }
        }
    }
}
