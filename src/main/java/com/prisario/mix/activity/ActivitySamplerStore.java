/*
 * Shows a grid of sampler groups loaded in the background, and keeps their playback and download
 * state in a store controller that the grid adapter also uses. initViews joins the headset
 * listener list, builds the grid, links adapter and controller to each other, preloads a rewarded
 * ad and starts the keyed "loadSamplers" task, whose callback fills the adapter on the main
 * thread. onPause and a headset unplug stop playback. onDestroy releases the player and detaches
 * the download listeners, and finish cancels a pending load so its callback never reaches the
 * closed screen. Audio paths returned for request 11111 are handed to an import dialog.
 */
package com.prisario.mix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import option.TaskOption;

import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.mix.HeadsetPlugController;

import dialog.ImportAudiosDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

import mix.music.djing.remix.song.R;

import controller.AdController;

import adapter.SamplerStoreAdapter;

import task.Task;
import task.TaskManager;
import task.TaskRequest;

import ads.AdPreloader;
import concurrent.TaskExecutors;
import decoration.SpacingDecoration;
import download.DownloadProvider;
import downloader.DefaultDownloader;
import app.audio.clip.AudioPlayer;
import app.platform.Callback;
import com.prisario.mix.samples.SamplerGroup;
import sampler.SamplerModel;
import sampler.SamplerPresenter;
import signal.CancelSignal;
import store.SamplerStoreController;
import token.CancelToken;
import privacy.ViewUtils;

public class ActivitySamplerStore extends BaseDJMusicActivity implements HeadsetPlugController.HeadsetPlugListener {
    public RecyclerView recyclerView;
    public SamplerStoreController storeController;
    public AdController adController;
    public View progressView;
    /**
     * Read from the "player_index" extra, or -1 when it is absent; it is passed to the adapter and
     * returned by getPlayerIndex.
     */
    public int playerIndex;
    public SamplerStoreAdapter adapter;
    public GridLayoutManager layoutManager;
    /**
     * Only read here in onBackPressed, where an active token is marked canceled and then dropped.
     */
    public CancelToken cancelToken;

    @Override
    public final boolean isFullScreen() {
        return true;
    }

    @Override
    public final int getPageStyle() {
        return 1;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_sampler_store;
    }

    @Override
    public final void initViews(View view, Bundle savedInstanceState) {
        ArrayList listeners = HeadsetPlugController.getInstance().listeners;
        // The contains check keeps the shared listener list free of duplicates if initViews runs
        // again; onDestroy removes this entry.
        if (!listeners.contains(this)) {
            listeners.add(this);
        }
        playerIndex = getIntent().getIntExtra("player_index", -1);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        storeController = new SamplerStoreController();
        adController = new AdController(this);
        progressView = view.findViewById(R.id.progress);
        // Consume clicks so the list below can't be touched while loading
        progressView.setOnClickListener(v -> {
        });
        recyclerView = view.findViewById(R.id.recyclerview);
        // Three columns in landscape and two in portrait; updateSpanCount applies the same rule
        // when the orientation changes.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(this, isLandscape ? 3 : 2));
        recyclerView.setAdapter(adapter = new SamplerStoreAdapter(this, playerIndex, storeController));
        // Adapter and controller point at each other, since the adapter is built with the
        // controller and the controller gets the adapter back here.
        storeController.adapter = adapter;
        // The same 4dp value is used for item spacing and for the list padding, so the outer edges
        // match the gaps between cells.
        int padding = ViewUtils.dpToPx(this, 4.0F);
        recyclerView.addItemDecoration(new SpacingDecoration(padding));
        recyclerView.setPadding(padding, padding, padding, padding);
        AdPreloader.getInstance().preload(new String[]{"ADMOB_VIDEO_REWARD"});
        loadSamplers();
    }

    @Override
    public final void updateSpanCount(boolean landscape) {
        // The layout manager is null until initViews has run.
        if (layoutManager != null) {
            layoutManager.setSpanCount(landscape ? 3 : 2);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The paths are read from "EXTRA_DATA", the key AudioPickerActivity uses for its selected
        // files.
        if (requestCode == 11111 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("EXTRA_DATA");
            ImportAudiosDialog dialog = new ImportAudiosDialog();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("KEY_DATA", paths);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public final void onHeadsetUnplugged() {
        if (storeController != null) {
            // The flag is cleared along with pausing, so the controller does not go on treating
            // the sample as playing.
            storeController.playing = false;
            AudioPlayer ffmpegController = storeController.player;
            if (ffmpegController != null) {
                ffmpegController.pause();
            }
        }
    }

    @Override
    public final int getPlayerIndex() {
        return playerIndex;
    }

    @Override
    public final void onDestroy() {
        HeadsetPlugController.getInstance().listeners.remove(this);
        if (storeController != null) {
            AudioPlayer ffmpegController = storeController.player;
            if (ffmpegController != null) {
                // Listeners are cleared before release, so no player callback reaches the
                // destroyed activity, and the field is nulled to drop the released player.
                ffmpegController.listeners.clear();
                ffmpegController.release();
                storeController.player = null;
            }
            String downloadKey = storeController.downloadKey;
            if (downloadKey != null) {
                ((DefaultDownloader) DownloadProvider.get()).setListeners(downloadKey, null, null);
                storeController.downloadKey = null;
            }
        }
        super.onDestroy();
    }

    public final void loadSamplers() {
        progressView.setVisibility(View.VISIBLE);
        SamplerPresenter mPresenter = new SamplerPresenter();
        SamplerModel mModel = new SamplerModel();
        TaskOption mStateView = new TaskOption(10);
        // Runs on the main thread because deliverOnMainThread is set; the list is always cleared
        // first, so a null result leaves the grid empty rather than stale.
        Callback<ArrayList<SamplerGroup>> mTaskCallback = groups -> {
            progressView.setVisibility(View.GONE);
            adapter.groups.clear();
            if (groups != null) {
                adapter.groups.addAll(groups);
            }
            adapter.notifyDataSetChanged();
        };
        Object mIBaseViewController = null;
        TaskRequest request = new TaskRequest<>();
        request.key = "loadSamplers";
        request.showLoading = false;
        request.singleThread = false;
        request.presenter = mPresenter;
        request.model = mModel;
        request.option = mStateView;
        request.deliverOnMainThread = true;
        request.callback = mTaskCallback;
        request.controller = mIBaseViewController;
        HashMap tasks = TaskManager.getInstance().tasks;
        // Cancel a previous load with the same key before starting a new one
        Task previousTask = (Task) tasks.get(request.key);
        if (previousTask != null) {
            CancelSignal signal = previousTask.signal;
            if (!signal.isCanceled()) {
                signal.cancel();
                previousTask.request.callback = null;
            }
        }
        Task task = new Task<>(request);
        Executor executor;
        Runnable runnable;
        // singleThread is set false above, so this method always takes the io executor branch.
        if (request.singleThread) {
            executor = TaskExecutors.single();
            runnable = task.new SingleRunner();
        } else {
            executor = TaskExecutors.io();
            runnable = task.new IoRunner();
        }
        executor.execute(runnable);
        // The map now points at the newest task, which is the one finish looks up by the same key.
        tasks.put(request.key, task);
    }

    @Override
    public final void onBackPressed() {
        if (cancelToken != null) {
            if (cancelToken.active) {
                cancelToken.canceled = true;
                cancelToken = null;
            }
        }
        super.onBackPressed();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (storeController != null) {
            storeController.playing = false;
            AudioPlayer ffmpegController = storeController.player;
            if (ffmpegController != null) {
                ffmpegController.pause();
            }
        }
    }

    @Override
    public final void finish() {
        // Uses the same key as loadSamplers; nulling the callback stops a result that arrives
        // after finish from touching the views.
        Task task = (Task) TaskManager.getInstance().tasks.get("loadSamplers");
        if (task != null) {
            CancelSignal signal = task.signal;
            if (!signal.isCanceled()) {
                signal.cancel();
                task.request.callback = null;
            }
        }
        super.finish();
    }
}
