/*
 * Drives a drum-pad screen: a grid of beat pads plays short sounds, and a header picks a
 * background track, plays or pauses it, and records. Player and recorder state live in the
 * PlayerManager singleton. initView registers this activity as a listener on the player controller
 * and on the current recorder, and onDestroy removes it, so the header reflects playback or
 * recording that was already running. Track picking round-trips through the audio library with
 * request code 123. Recording needs RECORD_AUDIO, requested with code 12306, and a rationale
 * dialog follows a denial. The pad page toggle survives recreation under "mNextPage".
 */
package com.prisario.mix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.model.LibraryOptions;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItem;

import app.util.AppUtils;
import app.util2.ElasticInterpolator;
import app.core.mix.data.BeatSoundLoader;
import app.player.BeatSound;
import app.player.PlayerManager;
import app.player.StreamSoundPool;
import app.audio.player.ListenerList;
import app.audio.player.PlayerController;
import app.dj.recorder.AbstractRecorder;
import app.dj.recorder.EncodingRecorder;
import app.dj.recorder.InternalAudioRecorder;
import app.mix.listener.BeatMusicScrollTask;
import app.ui.decor.GridSpacingDecoration;
import privacy.ViewUtils;
import app.platform.StatusBarUtils;
import app.platform.TimeFormatter;
import app.platform.ToastUtils;
import app.platform.dialog.AlertDialogUtil;
import app.lib.util.permission.PermissionDialog;
import app.lib.util.permission.PermissionRequest;
import app.lib.util.permission.helper.PermissionHelper;

import java.util.List;

import mix.music.djing.remix.song.R;

/**
 * Acts as click handler for the header and toolbar buttons, as player listener, and as recorder
 * listener; each role is registered in initView and, for the shared player and recorder, undone in
 * onDestroy.
 */
public class BeatMusicActivity extends BaseActivity implements View.OnClickListener, PlayerController.PlayerListener, AbstractRecorder.RecordListener {
    /**
     * Sound pool taken from the player controller's config in initView; every pad tap plays
     * through it, so pads must not be tapped before initView has run.
     */
    public StreamSoundPool musicSelector;
    /**
     * Shared controller from PlayerManager, not owned by this screen; it stays null until
     * initView, which is why onDestroy checks it.
     */
    public PlayerController musicPlayer;
    public TextView timeText;
    public View headLayout;
    public TextView titleText;
    public ImageView playPauseButton;
    public ImageView recordButton;
    public ImageView nextPageButton;
    public RecyclerView recyclerView;
    public ItemAdapter itemAdapter;
    /**
     * Used both for the permission check before recording and for the permission request itself,
     * so the two always agree.
     */
    public static final String[] RECORD_PERMISSIONS = {"android.permission.RECORD_AUDIO"};
    @Override
    public void initView(final View view, Bundle savedInstanceState) {
        // Restores which pad page was showing; a fresh launch or a missing key falls back to the
        // first page (false).
        final boolean nextPage = savedInstanceState != null && savedInstanceState.getBoolean("mNextPage", false);

        StatusBarUtils.initStatusBar(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back_my_creation);
        toolbar.setTitle(R.string.drum_pad);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_beat_music);
        // The next-page toggle is an action view inside the menu item, and its selected flag is
        // the only record of the current page; onClick flips it and onSaveInstanceState reads it
        // back.
        nextPageButton = toolbar.getMenu().findItem(R.id.menu_next_page).getActionView().findViewById(R.id.next_page);
        nextPageButton.setSelected(nextPage);
        nextPageButton.setOnClickListener(this);

        headLayout = view.findViewById(R.id.activity_beat_music_head);
        titleText = headLayout.findViewById(R.id.btn_select_music_title);
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        timeText = headLayout.findViewById(R.id.btn_record_time);
        headLayout.findViewById(R.id.btn_select_music).setOnClickListener(this);
        playPauseButton = headLayout.findViewById(R.id.btn_play_pause);
        recordButton = headLayout.findViewById(R.id.btn_record);
        playPauseButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);

        // Dimensions are truncated to whole pixels; the same spacing is passed twice to the
        // spacing decoration together with the head margin.
        int beatSpacing = (int) getResources().getDimension(R.dimen.beat_item_spacing);
        int topMarginBottom = (int) getResources().getDimension(R.dimen.beat_top_layout_margin_bottom);

        recyclerView = view.findViewById(R.id.recyclerview);
        // Six columns in landscape and three otherwise; updateSpanCount applies the same rule when
        // the orientation changes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, landscape ? 6 : 3);
        recyclerView.addItemDecoration(new GridSpacingDecoration(gridLayoutManager, beatSpacing, beatSpacing, topMarginBottom, 0));
        recyclerView.setLayoutManager(gridLayoutManager);
        itemAdapter = new ItemAdapter();
        recyclerView.setAdapter(itemAdapter);
        // Loads the pad list for the restored page, which only works because the toggle's selected
        // state was set just above.
        itemAdapter.items = BeatSoundLoader.load(nextPageButton.isSelected());
        itemAdapter.notifyDataSetChanged();

        musicPlayer = PlayerManager.getInstance().playerController;
        // Only on a fresh launch is the shared playback stopped and the controller notified with
        // code 123; on recreation a running track keeps playing.
        if (savedInstanceState == null) {
            musicPlayer.stopPlayback(true);
            musicPlayer.activity.notifyPlayStarted(123, musicPlayer.currentItem, musicPlayer.isPlaying());
        }
        ListenerList listeners = musicPlayer.listeners;
        // Registers once, so callbacks are not delivered twice to the same instance.
        if (!listeners.list.contains(this)) {
            listeners.list.add(this);
        }
        musicSelector = musicPlayer.config;

        // A recording may already be running from an earlier screen instance, so the timer shows
        // its elapsed time at once; otherwise the timer is INVISIBLE, keeping its layout space.
        AbstractRecorder recorder = PlayerManager.getInstance().getCurrent();
        if (!recorder.listeners.contains(this)) {
            recorder.listeners.add(this);
        }
        if (recorder.isRecording()) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(TimeFormatter.format(recorder.elapsedMillis));
        } else {
            timeText.setVisibility(View.INVISIBLE);
        }
        // A selected record button means the recorder is paused; onPausedChanged keeps this in
        // step afterwards.
        recordButton.setSelected(recorder.isPaused());
        updateSelectedMusic(musicPlayer, musicPlayer.currentItem);
        playPauseButton.setSelected(musicPlayer.isPlaying());

        musicPlayer.player.getDuration();
        musicPlayer.player.getPosition();
        // onLayoutReady is an empty hook here; the scroll task is posted to the list's queue so it
        // runs after initView returns rather than during it.
        onLayoutReady();
        if (recyclerView != null && headLayout != null) {
            recyclerView.post(new BeatMusicScrollTask(this));
        }
    }

    @Override
    public void updateSpanCount(boolean landscape) {
        // Can be called on rotation before initView has created the list, hence the early return.
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanCount(landscape ? 6 : 3);
        }
        // Spacing offsets depend on the span count, so decorations are invalidated to make the
        // grid recompute them.
        recyclerView.invalidateItemDecorations();
        if (recyclerView != null && headLayout != null) {
            recyclerView.post(new BeatMusicScrollTask(this));
        }
    }

    @Override
    public void showPermissionRationale(final int requestCode, List<String> permissions) {
        // Shown after recording permission was refused. The message is set first, so the
        // empty-message fallback only applies if that string resource is empty. The dialog cannot
        // be cancelled or dismissed by an outside touch. Code 16061 is used only when requestCode
        // is not positive.
        AlertDialogUtil.AlertDialogBuilder builder = AppUtils.buildImageConfig(this);
        builder.message = getString(R.string.permissions_record_again);
        if (TextUtils.isEmpty(builder.title)) {
            builder.title = this.getString(com.prisario.audio.R.string.permission_title);
        }
        if (TextUtils.isEmpty(builder.message)) {
            builder.message = this.getString(com.prisario.audio.R.string.permission_storage_ask_again);
        }
        if (TextUtils.isEmpty(builder.positiveText)) {
            builder.positiveText = this.getString(com.prisario.audio.R.string.permission_open);
        }
        if (TextUtils.isEmpty(builder.negativeText)) {
            builder.negativeText = this.getString(android.R.string.cancel);
        }
        builder.cancelable = false;
        builder.cancelOnTouchOutside = false;
        PermissionDialog dialog = new PermissionDialog(this, builder, requestCode > 0 ? requestCode : 16061, 0, null);
        dialog.show();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AbstractRecorder recorder = PlayerManager.getInstance().getCurrent();
        if((recorder instanceof InternalAudioRecorder) && ((InternalAudioRecorder)recorder).handleProjectionResult(this,requestCode, resultCode, data)){
            return;
        }
        if (requestCode == 123 && resultCode == RESULT_OK && data != null) {
            AudioItem audioInfo = data.getParcelableExtra("KEY_AUDIO_ITEM");
            if (audioInfo != null) {
                musicPlayer.player.setDataSource(audioInfo.path, false);
                musicPlayer.currentItem = audioInfo;
                musicPlayer.activity.notifyItemChanged(123, audioInfo);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (PlayerManager.getInstance().getCurrent().isPaused()) {
            EncodingRecorder recorder = (EncodingRecorder) PlayerManager.getInstance().getCurrent();
            recorder.finishRecording(false);
        } else {
            musicPlayer.stopPlayback(true);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Track picking runs only after privacy acceptance, and the library opens from the
        // runnable handed to the interstitial helper rather than immediately.
        switch (v.getId()) {
            case R.id.btn_select_music:
                if (ViewUtils.isPrivacyAccepted()) {
                    AppUtils.showInterstitialAd(this, new Runnable() {
                        @Override
                        public void run() {
                            ActivityAudioLibrary.start(BeatMusicActivity.this,
                                    new LibraryOptions(123, "Beat"), false);
                        }
                    });
                }
                break;
            case R.id.btn_play_pause:
                musicPlayer.togglePlayPause();
                break;
            case R.id.btn_record:
                // Without permission the request is built instead of recording. The
                // record-specific message is set before the null checks, so only the still-missing
                // title and buttons get defaults. The result arrives in onPermissionResult with
                // code 12306.
                if (!ToastUtils.hasPermissions(this, RECORD_PERMISSIONS)) {
                    AlertDialogUtil.AlertDialogBuilder builder = AppUtils.buildImageConfig(this);
                    builder.message = getString(R.string.permissions_record_ask);
                    PermissionHelper helper = PermissionHelper.of(this);
                    if (builder.title == null) {
                        builder.title = helper.getContext().getString(com.prisario.audio.R.string.permission_title);
                    }
                    if (builder.message == null) {
                        builder.message = helper.getContext().getString(com.prisario.audio.R.string.permission_storage_ask);
                    }
                    if (builder.positiveText == null) {
                        builder.positiveText = helper.getContext().getString(android.R.string.ok);
                    }
                    if (builder.negativeText == null) {
                        builder.negativeText = helper.getContext().getString(android.R.string.cancel);
                    }
                    builder.cancelable = false;
                    builder.cancelOnTouchOutside = false;
                    ToastUtils.requestPermissions(new PermissionRequest(helper, RECORD_PERMISSIONS, 12306, builder, null));
                } else {
                    PlayerManager.getInstance().startRecording(this, "Beat", this);
                }
                break;
            case R.id.next_page:
                // Flips the page and swaps the whole pad list; the new state is what
                // onSaveInstanceState stores.
                v.setSelected(!v.isSelected());
                itemAdapter.items = BeatSoundLoader.load(v.isSelected());
                itemAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_beat_music;
    }

    @Override
    public void onRecordStarted() {
        timeText.setVisibility(View.VISIBLE);
        timeText.setText(TimeFormatter.format(0L));
    }

    @Override
    public void onRecordFinished(String path, int duration) {
        recordButton.setSelected(false);
        timeText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        // musicPlayer is null if initView never ran; the recorder listener is removed
        // unconditionally because its list comes straight from PlayerManager.
        if (musicPlayer != null) {
            musicPlayer.listeners.list.remove(this);
        }
        PlayerManager.getInstance().getCurrent().listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onPausedChanged(boolean bufferingOrPaused) {
        recordButton.setSelected(bufferingOrPaused);
    }

    @Override
    public void onProgress(int ellapsedTime) {
        timeText.setText(TimeFormatter.format(ellapsedTime));
    }

    /**
     * A chosen item shows its title and enables play/pause; with no item the prompt text is shown
     * and play/pause is disabled. requestFocus lets the MARQUEE ellipsize set in initView scroll
     * long titles.
     */
    public void updateSelectedMusic(PlayerController playerController, AudioItem audioInfo) {
        if (audioInfo != null) {
            titleText.setText(audioInfo.title);
            titleText.requestFocus();
            playPauseButton.setEnabled(true);
        } else {
            titleText.setText(R.string.select_music);
            playPauseButton.setEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written here and read back when initView restores the page.
        outState.putBoolean("mNextPage", nextPageButton.isSelected());
    }

    public void onLayoutReady() {

    }

    @Override
    public void onPermissionResult(int requestCode, List<String> permissions) {
        if (ToastUtils.hasPermissions(this, RECORD_PERMISSIONS)) {
            PlayerManager.getInstance().startRecording(this, "Beat", this);
        } else {
            showPermissionRationale(requestCode, permissions);
        }
    }

    /**
     * Each holder keeps the sound it was last bound to; a click plays that sound's path, and a
     * touch runs a press animation without consuming the event.
     */
    public class BeatItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        public BeatSound item;

        public ImageView imageView;

        public BeatItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image);
            imageView.setOnTouchListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            musicSelector.play(item.path);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On finger down the image scales from 90% to full size around its centre over 1000 ms
            // with an elastic curve. The animation is built once per holder and reused, and
            // clearAnimation restarts it on rapid taps. Returning false lets the click listener
            // still fire.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (animation == null) {
                    animation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(1000);
                    animation.setInterpolator(new ElasticInterpolator(0.4f));
                    animation.setRepeatMode(Animation.REVERSE);
                }
                v.clearAnimation();
                v.startAnimation(animation);
            }
            return false;
        }

        public Animation animation;
    }

    /**
     * The pad list is replaced wholesale by initView and the page toggle, each followed by
     * notifyDataSetChanged.
     */
    public class ItemAdapter extends RecyclerView.Adapter {

        public List<BeatSound> items;

        /**
         * The inflater is captured when the adapter is constructed, which happens inside initView.
         */
        public LayoutInflater inflater = getLayoutInflater();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BeatItemHolder(inflater.inflate(R.layout.activity_beat_music_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            BeatItemHolder holder = (BeatItemHolder) viewHolder;
            // The sound is stored on the holder so a recycled view plays the sound of its current
            // position.
            holder.item = items.get(position);
            holder.imageView.setImageResource(holder.item.resId);
        }

        @Override
        public int getItemCount() {
            return ViewUtils.sizeOf(items);
        }
    }
}
