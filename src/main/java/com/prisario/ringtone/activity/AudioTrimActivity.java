/*
 * Hosts the audio trimming screen: it resolves an Audio from the launching intent (a parcelable
 * extra, or an ACTION_VIEW uri mapped to a stored file path) and loads it through an AudioPlayer2
 * bound to a PlaybackEngine. The waveform is shown in an AudioWaveView whose left and right clip
 * positions define the selection. Callbacks from the transcoder, the player and the shared
 * AudioClipper drive the loading bar, control enabling and reloads of clipped results. Button
 * clicks turn the selection, the edit mode and the fade, volume and speed values into dialogs and
 * ClipManager calls. The player's clipStart, clipEnd, editMode and playRange are written directly
 * from here and kept in step with the wave view and the time view. initData must set currentAudio
 * before initViews reads it, and onDestroy clears the shared ClipManager and AudioClipper state.
 */
package com.prisario.ringtone.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.appwall.display.GiftActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.model.soundclip.AudioWaveView;
import com.prisario.ringtone.view.AudioEditModeView;
import com.prisario.ringtone.view.AudioEditTimeView;
import com.prisario.ringtone.view.MessageProgressBar;
import com.lb.library.AndroidUtil;

import app.platform.Logger;
import app.platform.MainHandler;
import app.platform.StatusBarUtils;
import app.platform.ToastUtils;
import app.platform.dialog.AlertDialogUtil;
import app.platform.dialog.DialogManager;
import app.appwall.AppWallConfig;
import app.ringtone.misc.LineSpacingUpdater;
import app.ringtone.selector.EditHintFragment;
import app.audio.dialog.AudioInfoDialogFragment;
import app.audio.dialog.FadeSettingDialog;
import app.audio.dialog.SaveClipDialog;
import app.audio.dialog.TrimVolumeSpeedDialog;
import app.core.ringtone.event.AudioSavedEvent;
import app.audio.data.AudioDaoFactory;
import app.audio.data.AudioDaoHolder;
import app.audio.clip.AudioClipper;
import app.audio.clip.AudioPlayer;
import app.audio.clip.AudioPlayer2;
import app.audio.clip.ClipManager;
import app.audio.clip.PlaybackEngine;
import app.audio.clip.PlaylistManager;
import lib.core.app.audio.edit.ClipSource;
import app.core.ringtone.model.wave.SoundFileLoadResult;
import modules.common.ringtone.clip.wave.WaveState;
import app.core.ringtone.popup.MoreMenuPopup;
import app.ringtone.prefs.PreferenceHelper;
import privacy.ViewUtils;
import mix.music.djing.remix.song.R;

import java.util.Arrays;

/**
 * Implements every listener interface itself, so one instance is registered with the player, the
 * transcoder and the clipper, and it is removed from each of those three in onDestroy.
 */
@SuppressLint("NonConstantResourceId")
public class AudioTrimActivity extends BaseActivity implements View.OnClickListener, MoreMenuPopup.MoreMenuListener, AudioWaveView.OnWaveListener, AudioEditModeView.ModeChangedListener, AudioEditTimeView.TimeChangedListener, AudioPlayer.PlaybackListener, AudioPlayer2.PlayerListener, AudioClipper.ClipListener {
    /**
     * fromType value that makes a successful save finish this screen instead of opening the
     * preview; start() sets no "from" extra, so fromType stays -1 there.
     */
    public static final int DEFAULT_FROM = 0;
    public TextView titleView;
    public View titleLayout;
    public View zoomLayout;
    public ImageView zoomInView;
    public ImageView zoomOutView;
    public AudioWaveView waveView;
    public TextView infoView;
    public MessageProgressBar loadingBar;
    public View bottomControl;
    public ImageView playPauseView;
    public AudioEditModeView editModeView;
    public AudioEditTimeView editTimeView;
    /**
     * Playback engine whose clipStart and clipEnd mirror the selection through updateStartTime and
     * updateEndTime, and whose playRange and editMode are adjusted in onModeChanged.
     */
    public PlaybackEngine player;
    /**
     * Loads and, when needed, transcodes the audio; its load, progress and failure callbacks
     * arrive in the onWaveLoad, onTranscode and onAudioLoaded methods below.
     */
    public AudioPlayer2 transcoder;
    /**
     * Copy replaced only when an audio with a different id is loaded; onBackPressed compares it
     * with currentAudio to decide whether to confirm leaving.
     */
    public Audio originalAudio;
    public Audio currentAudio;
    // 淡入 淡出 音量 速度
    public float fadeIn = 0, fadeOut = 0, volume = 1F, speed = 1F;
    //点击剪切 下一步的时间
    public long startTime;
    /**
     * Set from the "from" extra, -1 when absent; only compared with DEFAULT_FROM.
     */
    public int fromType = -1;
    /**
     * Index from the launching intent, forwarded in AudioSavedEvent after a save.
     */
    public int audioIndex = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_trim;
    }

    @SuppressLint("ResourceType")
    @Override
    public void initViews(View parent, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarPadding(parent.findViewById(R.id.status_bar_space));
        Toolbar toolbar = parent.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.findViewById(R.id.menu_save).setOnClickListener(this);
        toolbar.findViewById(R.id.menu_more).setOnClickListener(this);

        titleView = toolbar.findViewById(com.prisario.audio.R.id.title);
        titleView.setText(currentAudio.getTitle());
        ViewUtils.applyTitleStyle(this, titleView);
        titleLayout = toolbar.findViewById(R.id.title_layout);
        zoomLayout = findViewById(R.id.zoom_layout);

        zoomInView = findViewById(R.id.audio_editor_zoom_in);
        zoomOutView = findViewById(R.id.audio_editor_zoom_out);
        zoomInView.setOnClickListener(this);
        zoomOutView.setOnClickListener(this);

        waveView = findViewById(R.id.waveform);
        waveView.setOnWaveListener(this);

        infoView = findViewById(R.id.audio_editor_info);
        loadingBar = findViewById(R.id.loading);

        bottomControl = parent.findViewById(R.id.audio_edit_bottom_control);
        playPauseView = parent.findViewById(R.id.audio_editor_play_pause);
        playPauseView.setOnClickListener(this);
        parent.findViewById(R.id.audio_editor_fade).setOnClickListener(this);
        parent.findViewById(R.id.audio_editor_start).setOnClickListener(this);
        parent.findViewById(R.id.audio_editor_seek_backward).setOnClickListener(AudioTrimActivity.this);
        parent.findViewById(R.id.audio_editor_seek_forward).setOnClickListener(AudioTrimActivity.this);
        parent.findViewById(R.id.audio_editor_end).setOnClickListener(AudioTrimActivity.this);
        parent.findViewById(R.id.audio_editor_audio_list).setOnClickListener(AudioTrimActivity.this);
        parent.findViewById(R.id.audio_editor_volume).setOnClickListener(AudioTrimActivity.this);

        parent.findViewById(R.id.audio_edit_gift).setOnClickListener(AudioTrimActivity.this);

        editModeView = parent.findViewById(R.id.audio_edit_mode);
        editTimeView = parent.findViewById(R.id.audio_edit_time);
        editModeView.setOnModeChangedListener(this);
        editTimeView.setOnTimeChangedListener(this);
        editTimeView.setListenerFotEditText(parent);
        // Keeps the UI locked until the transcoder reports a load result.
        setControlsEnabled(false);

        player = new PlaybackEngine();
        if (!player.listeners.contains(this)) {
            player.listeners.add(this);
        }

        transcoder = new AudioPlayer2(player);
        if (!transcoder.listeners.contains(this)) {
            transcoder.listeners.add(this);
        }
        // Starts the load with the true flag; reloads of clip results in onClipReady pass false
        // instead.
        transcoder.load(currentAudio, true);//加载音频文件

        // ClipManager is a singleton, so segments left by an earlier screen are dropped before
        // editing starts.
        ClipManager.getInstance().clear();
        // Applies the initial mode as a user change, so the wave view and the player get their
        // mode and play range before any interaction.
        onModeChanged(editModeView, editModeView.getCurrentMode(), true);
        onPlayStateChanged(player.isPlaying());
        // Skipped when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            showEditHint(false);
        }
        AudioClipper clipper = AudioClipper.getInstance();
        if (!clipper.listeners.contains(this)) {
            clipper.listeners.add(this);
        }
    }

    @Override
    public boolean initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            currentAudio = intent.getParcelableExtra("audio");
            fromType = intent.getIntExtra("from", -1);
            audioIndex = intent.getIntExtra("index", -1);
        }
        Audio audio = null;
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            if (Logger.DEBUG) {
                Log.e("ShortcutUtil", "handleShortcutIntent action:" + intent.getAction() + " data:" + intent.getData());
            }
            // An intent replayed from the recent-apps list is only logged, so its uri is not
            // looked up again.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                if (Logger.DEBUG) {
                    Log.e("ShortcutUtil", "handleShortcutIntent error: Start from recent");
                }
            } else if (intent.getAction().equals(Intent.ACTION_VIEW) && intent.getData() != null) {
                Uri uri = intent.getData();
                String path = null;
                Cursor cursor = null;
                try {
                    // file uris carry the path directly; other uris are queried for the _data
                    // column, and failing that a display name and size are passed to
                    // ViewUtils.findPath.
                    if ("file".equals(uri.getScheme())) {
                        path = uri.getPath();
                    } else {
                        cursor = getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex("_data");
                            if (columnIndex != -1) {
                                path = cursor.getString(columnIndex);
                            } else {
                                int ni = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                                int si = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                                if (ni != -1 && si != -1) {
                                    String name = cursor.getString(ni);
                                    long size = cursor.getLong(si);
                                    path = ViewUtils.findPath(this, name, size);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ViewUtils.closeCursor(cursor);
                }

                if (Logger.DEBUG) {
                    Log.e("ShortcutUtil", "Intent path:" + path);
                }
                if (path == null) {
                    ToastUtils.show(this, 0, getResources().getString(R.string.failed));
                } else {
                    // Only audio already known to the DAO is used; a path with no match leaves
                    // audio null and the extra stays in effect.
                    audio = AudioDaoFactory.getInstance().getAudioByPath(path);
                }
            }
        }
        if (audio != null) {
            currentAudio = audio;
        }
        if (currentAudio != null) {
            originalAudio = currentAudio.copy();
        } else {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        String tip = null;
        int id = v.getId();
        if (id == R.id.menu_save) {    //保存
            if (ViewUtils.isClickAllowed()) {
                // Mode 3 saves the clipboard segments, so saving with none is refused.
                if (editModeView.getCurrentMode() == 3 && !ClipManager.getInstance().hasSegments()) {
                    ToastUtils.show(this, 0, getResources().getString(R.string.clipboard_null));
                    return;
                }
                // Example: duration 10000, left 500, right 9800 leaves 700 ms after removal and is
                // refused; left 2000, right 5000 leaves 7000 ms and passes.
                if (editModeView.getCurrentMode() == 2) {
                    int leftClipPosition = waveView.getLeftClipPosition();
                    int rightClipPosition = waveView.getRightClipPosition();
                    int duration = waveView.getDuration();
                    // the part left after deleting the selection must be at least one second long
                    if (duration - (rightClipPosition - leftClipPosition) < 1000) {
                        ToastUtils.show(this, 0, getResources().getString(R.string.song_clip_error_tip));
                        return;
                    }
                } else {
                    // Other modes delegate the length check to ClipManager, which returns false to
                    // stop the save.
                    if (!ClipManager.getInstance().checkLength(this, waveView.getLeftClipPosition(), waveView.getRightClipPosition())) {
                        return;
                    }
                }
                Audio audio = currentAudio;
                // && binds tighter than ||, so fade is enabled either in mode 1 with a nonzero
                // fade, or whenever currentAudio carries clipInfo, in any mode.
                boolean enableFade = editModeView.getCurrentMode() == 1
                        && (fadeIn > 0 || fadeOut > 0) || currentAudio.clipInfo != null;
                SaveClipDialog saveClipDialog = new SaveClipDialog();
                Bundle bundle = new Bundle();
                bundle.putParcelable("audio", audio);
                bundle.putBoolean("enableFade", enableFade);
                saveClipDialog.setArguments(bundle);
                saveClipDialog.show(getSupportFragmentManager(), null);
            }
        } else if (id == R.id.menu_more) {    //更多
            if (ViewUtils.isClickAllowed()) {
                MoreMenuPopup moreMenuPopup = new MoreMenuPopup(this, this);
                moreMenuPopup.show(v);
            }
        } else if (id == R.id.audio_editor_play_pause) {
            if (editModeView.getCurrentMode() == 3) {
                // 粘贴
                ClipManager.getInstance().paste(this, waveView.getSoundFile(), waveView.getRightClipPosition(), waveView.getRightClipPosition(), currentAudio.duration, currentAudio.getTitle());
            } else {
                player.togglePlay();
            }
        } else if (id == R.id.audio_edit_gift) {
            if (ViewUtils.isClickAllowed()) {
                AppWallConfig.getInstance();
                GiftActivity.start(this, 0);
            }
        } else if (id == R.id.audio_editor_fade) {
            if (ViewUtils.isClickAllowed()) {
                if (editModeView.getCurrentMode() != 1) {
                    ToastUtils.show(this, 0, getResources().getString(R.string.fade_failure));
                    return;
                }
                FadeSettingDialog.newInstance(fadeIn, fadeOut).show(getSupportFragmentManager(), null);
            }
        } else if (id == R.id.audio_editor_volume) {
            if (ViewUtils.isClickAllowed()) {
                TrimVolumeSpeedDialog volumeSpeedDialog = new TrimVolumeSpeedDialog();
                Bundle bundle = new Bundle();
                bundle.putFloat("volume", volume);
                bundle.putFloat("speed", speed);
                volumeSpeedDialog.setArguments(bundle);
                volumeSpeedDialog.show(getSupportFragmentManager(), null);
            }
        } else if (id == R.id.audio_editor_start) {
            // Moves the selection start to the play position when it is still before the right
            // edge; otherwise shifts the whole selection to begin there.
            if (player.isPlaying()) {
                if (player.getPosition() < waveView.getRightClipPosition()) {
                    waveView.setLeftClipPosition(player.getPosition(), true);
                } else {
                    // move the whole selection so that it starts at the play position
                    int position = player.getPosition();
                    // Example: left 2000, right 5000, position 8000, duration 10000 give length
                    // 3000, start 8000 and right min(11000, 10000) = 10000, so a selection that
                    // would overrun the end is cut to 2000 ms.
                    int length = waveView.rightClipPosition - waveView.leftClipPosition;
                    int duration = waveView.getDuration();
                    int start = Math.max(0, Math.min(position, duration));
                    waveView.leftClipPosition = start;
                    waveView.rightClipPosition = Math.max(start, Math.min(length + start, duration));
                    waveView.smoothScrollTo(waveView.leftClipPosition);
                    waveView.invalidate();
                    // The fields were set directly rather than through the setters, so the
                    // listener is called here to update the time view and the player's clipStart
                    // and clipEnd.
                    AudioWaveView.OnWaveListener listener = waveView.waveListener;
                    if (listener != null) {
                        ((AudioTrimActivity) listener).updateStartTime(waveView.leftClipPosition, true);
                        ((AudioTrimActivity) waveView.waveListener).updateEndTime(waveView.rightClipPosition, true);
                    }
                }
                player.restart();
            } else {
                tip = getResources().getString(R.string.audio_editor_no_playing);
            }
        } else if (id == R.id.audio_editor_end) {
            if (player.isPlaying()) {
                // The end may only be set after the left clip position; otherwise the error tip is
                // shown and nothing moves.
                if (player.getPosition() > waveView.getLeftClipPosition()) {
                    waveView.setRightClipPosition(player.getPosition(), true);
                } else {
                    tip = getResources().getString(R.string.audio_editor_end_error);
                }
            } else {
                tip = getResources().getString(R.string.audio_editor_no_playing);
            }
        } else if (id == R.id.audio_editor_seek_backward) {
            if (player.isPlaying()) {
                player.seekBackward();
            } else {
                tip = getResources().getString(R.string.audio_editor_no_playing);
            }
        } else if (id == R.id.audio_editor_seek_forward) {
            if (player.isPlaying()) {
                // jump 2 seconds forward without leaving the current play range
                int position = player.getPosition();
                // Example with clipStart 10000 and clipEnd 20000 at position 9000: range 1 caps
                // the target at 10000 and pauses; range 4 maps 11000 to 11000 - 10000 + 20000 =
                // 21000, skipping the selection; range 3 caps at clipEnd and pauses only once the
                // target passes 20000.
                int target = position + 2000;
                if (player.playRange == 1) {
                    if (target > player.clipStart) {
                        target = player.clipStart;
                        player.pause();
                    }
                } else if (player.playRange == 3) {
                    if (target > player.clipEnd) {
                        target = player.clipEnd;
                        player.pause();
                    }
                } else if (player.playRange == 4) {
                    if (position < player.clipStart && target > player.clipStart) {
                        target = target - player.clipStart + player.clipEnd;
                    }
                }
                player.seekTo(target);
            } else {
                tip = getResources().getString(R.string.audio_editor_no_playing);
            }
        } else if (id == R.id.audio_editor_zoom_in) {
            waveView.zoomOut();
        } else if (id == R.id.audio_editor_zoom_out) {
            waveView.zoomIn();
        } else if (id == R.id.audio_editor_audio_list) { //音频列表
            // Playback pauses even when the click is throttled; the chosen audio comes back
            // through onActivityResult with request code 12345.
            player.pause();
            if (ViewUtils.isClickAllowed()) {
                // The id is narrowed to int for the extra.
                int audioId = (int) currentAudio.id;
                Intent intent = new Intent(this, AudioSelectForTrimActivity.class);
                intent.putExtra("audioId", audioId);
                startActivityForResult(intent, 12345);
            }
        }
        if (tip != null) {
            ToastUtils.show(this, 0, tip);
        }
    }

    @Override
    public void onWaveLoadStart(AudioPlayer2 transcoder) {
        setControlsEnabled(false);
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setShowMessage(true);
        loadingBar.setMessage(getString(R.string.wave_load_progress, 0) + "%");
    }

    @Override
    public void onWaveLoadProgress(AudioPlayer2 transcoder, int progress) {
        loadingBar.setMessage(getString(R.string.wave_load_progress, progress) + "%");
    }

    @Override
    public void onWaveLoadFailed(AudioPlayer2 transcoder) {
        // Re-enables controls only if the player reports it is prepared, then shows a modal error
        // with a single OK button.
        setControlsEnabled(player.isPrepared());
        loadingBar.setVisibility(View.GONE);
        AlertDialogUtil.AlertDialogBuilder builder = ViewUtils.createDialogBuilder(this);
        builder.message = getString(R.string.load_wave_error);
        builder.positiveText = getString(R.string.ok);
        AlertDialogUtil.show(this, builder);
    }

    @Override
    public void onTranscodeStart(AudioPlayer2 transcoder) {
        // Same locking as the wave load, but the bar shows transcoding progress.
        setControlsEnabled(false);
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setShowMessage(true);
        loadingBar.setMessage(getString(R.string.transcode_progress_2, 0) + "%");
    }

    @Override
    public void onTranscodeProgress(AudioPlayer2 transcoder, int progress) {
        loadingBar.setMessage(getString(R.string.transcode_progress_2, progress) + "%");
    }

    @Override
    public void onInvalidFile(AudioPlayer2 transcoder) {
        setControlsEnabled(player.isPrepared());
        loadingBar.setVisibility(View.GONE);
        ToastUtils.show(this, 0, getResources().getString(R.string.invalid_file));
    }

    @Override
    public void onTranscodeError(AudioPlayer2 transcoder) {
        setControlsEnabled(player.isPrepared());
        loadingBar.setVisibility(View.GONE);
        ToastUtils.show(this, 0, getResources().getString(R.string.transcode_unknown_error));
    }

    @Override
    public void onError(int errorCode) {
        loadingBar.setVisibility(View.GONE);
        ToastUtils.show(this, 0, getResources().getString(R.string.clip_failed));
    }

    @Override
    public void onCancelled(AudioPlayer2 transcoder) {
        setControlsEnabled(player.isPrepared());
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onAudioLoaded(AudioPlayer2 fileInfo, Audio audio, SoundFileLoadResult result) {
        if (audio.id != originalAudio.id) originalAudio = audio.copy();
        currentAudio = audio;
        loadingBar.setVisibility(View.GONE);
        setControlsEnabled(true);
        titleView.setText(audio.getTitle());
        ViewUtils.applyTitleStyle(this, titleView);
        titleView.post(new LineSpacingUpdater(this));
        editTimeView.minTime = 0;
        editTimeView.maxTime = audio.duration;
        editTimeView.startTime = 0;
        editTimeView.endTime = 0;
        editTimeView.updateViews();
        WaveState waveState = waveView.waveState;
        ClipSource source = waveState.soundFile = result.soundFile;
        waveState.waveData = result.waveData;
        waveState.zoomLevel = 3;
        // maxFrames is capped by the duration value; e.g. 30000 frames and duration 25000 give
        // 25000.
        waveState.maxFrames = Math.min(source.getFrameCount(), audio.duration);
        // Called after the data, zoomLevel and maxFrames are assigned, so it sees the new values.
        waveState.computeZoomLevels();
        waveView.scrollOffset = 0;
        waveView.postInvalidate();
        waveView.resetClipRange(false);
        updateZoomButtons();
        ClipSource soundFile = waveView.getSoundFile();
        if (soundFile != null) {
            String name = soundFile.getFormatName() + ",";
            String sampFreq = soundFile.sampleRate + "Hz,";
            String channels = soundFile.bitrate + "kbps,";
            // Duration in ms is shown as seconds, e.g. 12500 becomes 12.5 seconds.
            String duration = (audio.duration / 1000f) + " seconds";
            infoView.setText(name + sampFreq + channels + duration);
        } else {
            infoView.setText("");
        }
        onPlayStateChanged(player.isPlaying());
        //自动放大两次 (小于10秒 3次)
        if (waveView.getDuration() < 15 * 1000) {
            waveView.zoomOut();
            waveView.zoomOut();
        }
        if (waveView.getDuration() < 10 * 1000) {
            waveView.zoomOut();
        }
        // The guide shows unless the key_clip_guide preference is false; with no preferences
        // available it defaults to shown.
        boolean showGuide = true;
        SharedPreferences mSharedPreference = PreferenceHelper.getInstance().getPreferences();
        if (mSharedPreference != null) {
            showGuide = mSharedPreference.getBoolean("key_clip_guide", true);
        }
        waveView.setShowGuide(showGuide);
    }

    /**
     * Toggles the wave view and each control group together; the filter passed for bottomControl
     * picks out the audio list button by its id.
     */
    public final void setControlsEnabled(boolean enabled) {
        waveView.setEnabled(enabled);

        ToastUtils.setEnabled(titleLayout, enabled, null);
        ToastUtils.setEnabled(zoomLayout, enabled, null);
        ToastUtils.setEnabled(editModeView, enabled, null);
        ToastUtils.setEnabled(editTimeView, enabled, null);
        ToastUtils.setEnabled(bottomControl, enabled, view -> ((View) view).getId() == R.id.audio_editor_audio_list);
    }

    public void updateZoomButtons() {
        // zoomInView is enabled only when the wave state is ready and zoomLevel is above 0;
        // zoomOutView follows canZoomIn.
        WaveState waveState = waveView.waveState;
        zoomInView.setEnabled(waveState.isReady() && waveState.zoomLevel > 0);
        zoomOutView.setEnabled(waveView.canZoomIn());
    }

    /**
     * Ignores non-user changes. For user changes it turns middle clipping off only in mode 2,
     * adjusts playRange when switching between mode 2 and modes 1 or 3, and stores the mode in the
     * player and the time view. In mode 3 it pauses and, with an empty clipboard, points a bubble
     * at the more menu.
     */
    public void onModeChanged(AudioEditModeView view, int mode, boolean fromUser) {
        if (fromUser) {
            waveView.setClipMiddle(mode != 2);
            PlaybackEngine player = this.player;
            // Moving from a mode other than 1 or 3 into mode 1 or 3 with range 4 picks range 1
            // when the position is before clipStart and 2 when after clipEnd; a position inside
            // the selection keeps range 4. E.g. clipStart 10000 and position 4000 give range 1.
            if (player.editMode != 1 && player.editMode != 3) {
                if ((mode == 1 || mode == 3) && player.playRange == 4) {
                    int position = player.getPosition();
                    if (position < player.clipStart) {
                        player.playRange = 1;
                    } else if (position > player.clipEnd) {
                        player.playRange = 2;
                    }
                }
            } else if (mode == 2) {
                if (player.playRange == 1 || player.playRange == 2) {
                    player.playRange = 4;
                }
            }
            player.editMode = mode;
            editTimeView.setPlayMode(mode);
            if (mode == 3) {
                player.pause();
                if (!ClipManager.getInstance().hasSegments()) {
                    View v = titleLayout.findViewById(R.id.menu_more);
                    if (v != null) {
                        // Transparent popup that closes on outside touch and has no animation.
                        PopupWindow mDialog = new PopupWindow(this);
                        mDialog.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        mDialog.setOutsideTouchable(true);
                        mDialog.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                        mDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                        mDialog.setAnimationStyle(0);
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View bubbleView = inflater.inflate(R.layout.bubble_view, null);
                        View arrowView = bubbleView.findViewById(R.id.arrow);
                        arrowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
                        // The arrow's right margin is half the anchor width minus 14 dp; e.g. a
                        // 144 px anchor, with 14 dp converting to 42 px, gives 72 - 42 = 30 px.
                        params.rightMargin = v.getWidth() / 2 - ViewUtils.dp2px(this, 14f);
                        arrowView.setLayoutParams(params);
                        mDialog.setContentView(bubbleView);
                        mDialog.showAsDropDown(v, ViewUtils.dp2px(this, 12f), 0);
                    }
                }
            }
        }
    }

    @Override
    public void onPrepared(Audio audio) {
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        playPauseView.setSelected(playing);
        waveView.setPlaying(playing);
        waveView.setCurrentPosition(player.getPosition());
    }

    @Override
    public void onCompletion() {
        player.handleCompletion();
    }

    @Override
    public void onPlayError(int errorCode) {
        ToastUtils.show(this, 0, getResources().getString(R.string.play_unknown_error));
    }

    @Override
    public void onClipStart() {
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setShowMessage(false);
    }

    @Override
    public void onClipReady(Audio audio, int operationType) {
        Logger.log("myout", "onCompleted-audio = [" + audio + "], operationType = [" + operationType + "]");
        loadingBar.setVisibility(View.GONE);
        String tip = null;
        if (operationType == 1) {
            audio.id = this.currentAudio.id;
            audio.name = this.currentAudio.name;
            transcoder.load(audio, false);
            tip = getResources().getString(R.string.clipboard_cutting);
        } else if (operationType == 2) {
            audio.id = this.currentAudio.id;
            audio.name = this.currentAudio.name;
            // Segments are cleared before reloading, and the mode is forced to 1 as a user change
            // so onModeChanged also updates the player.
            ClipManager.getInstance().clear();
            transcoder.load(audio, false);
            //强行切换模式
            editModeView.setMode(1, true);
        } else if (operationType == 3) {
            AudioDaoHolder.getInstance().insertAudios(Arrays.asList(new Audio[]{audio}));
            PlaylistManager.getInstance().notifyRefresh();
            // With fromType 0 the screen finishes after posting AudioSavedEvent with the launch
            // index; start() sets no "from" extra, so screens opened through it take the preview
            // path.
            if (fromType == DEFAULT_FROM) {
                ToastUtils.show(this, 0, getResources().getString(R.string.save_success));
                PlaylistManager.getInstance().notifyEvent(new AudioSavedEvent(audio, this.audioIndex));
                finish();
                return;
            }
            if (startTime > 0) {
                // renderTime is the elapsed ms since startTime, e.g. 1500 when startTime is 1.5 s
                // ago; without a positive startTime no renderTime is sent.
                long distanceTime = System.currentTimeMillis() - startTime;
                Intent intent = new Intent(AudioTrimActivity.this, AudioPreviewActivity.class);
                intent.putExtra("audio", audio);
                intent.putExtra("renderTime", distanceTime);
                startActivity(intent);
            } else {
                Intent intent = new Intent(AudioTrimActivity.this, AudioPreviewActivity.class);
                intent.putExtra("audio", audio);
                startActivity(intent);
            }
            tip = getResources().getString(R.string.save_success);
        } else if (operationType == 4) {
            ClipManager.getInstance().copiedAudio = audio;
            AudioInfoDialogFragment fragment = new AudioInfoDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("audio", audio);
            fragment.setArguments(bundle);
            fragment.show(getSupportFragmentManager(), null);
        }
        if (tip != null) {
            ToastUtils.show(this, 0, tip);
        }
    }

    public void onWaveScroll(int offset, int maxOffset) {
    }

    /**
     * Does nothing when updatePlayer is false; otherwise syncs the time view and the player's
     * clipStart.
     */
    public void updateStartTime(int time, boolean updatePlayer) {
        if (updatePlayer) {
            editTimeView.setStartTime(time);
            player.clipStart = time;
        }
    }

    public void updateEndTime(int time, boolean updatePlayer) {
        // Any end change drops the copied clipboard audio, even when updatePlayer is false.
        ClipManager.getInstance().copiedAudio = null;
        if (updatePlayer) {
            editTimeView.setEndTime(time);
            player.clipEnd = time;
        }
    }

    /**
     * On finger up the player position is refreshed and shown on the wave; in every case the
     * inline time editors are hidden and deselected.
     */
    public void onSelectionEnd(boolean isUp) {
        if (isUp) {
            player.updatePosition();
            waveView.setCurrentPosition(player.getPosition());
        }
        editTimeView.startEditView.setVisibility(View.INVISIBLE);
        editTimeView.endEditView.setVisibility(View.INVISIBLE);
        editTimeView.startTimeView.setSelected(false);
        editTimeView.endTimeView.setSelected(false);
    }

    /**
     * With toLeft false the hint shows only while first_from_edit_audio is true or preferences are
     * unavailable; with toLeft true it always shows. Either way the flag is cleared, and the
     * fragment joins the back stack so the back key removes it first.
     */
    public void showEditHint(boolean toLeft) {
        if (!toLeft) {
            SharedPreferences preferences = PreferenceHelper.getInstance().getPreferences();
            if (preferences != null && !preferences.getBoolean("first_from_edit_audio", true)) {
                return;
            }
        }
        PreferenceHelper.getInstance().putBoolean("first_from_edit_audio", false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (toLeft) {
            ft.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        } else {
            // No enter animation when shown on first launch; the pop animations are the same in
            // both cases.
            ft.setCustomAnimations(0, 0, R.anim.left_in, R.anim.right_out);
        }
        ft.add(android.R.id.content, new EditHintFragment(), EditHintFragment.class.getSimpleName());
        ft.addToBackStack(null);
        // State loss is allowed so the hint can still be added after state has been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainHandler.getInstance().handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.dismissDialog(null, AudioTrimActivity.this);
            }
        }, 230);
        if (requestCode == 12345) {
            if (resultCode == RESULT_OK && data != null) {
                Audio audio = data.getParcelableExtra("audio");
                if (audio != null) {
                    transcoder.load(audio, true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (waveView != null) {
            waveView.stopGuideBlink();
        }
        ClipManager.getInstance().clear();
        AudioClipper.getInstance().clearCache();
        AudioClipper.getInstance().listeners.remove(this);
        if (player != null) {
            player.listeners.remove(this);
            player.release();
        }
        if (transcoder != null) {
            transcoder.listeners.remove(this);
            transcoder.cancelled = true;
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        if (transcoder != null && transcoder.loading) {
            transcoder.cancelled = true;
            if (originalAudio != null && originalAudio.equals(this.currentAudio)) {
                super.onBackPressed();
            }
        } else if ((originalAudio != null && !originalAudio.equals(this.currentAudio)) || ClipManager.getInstance().hasSegments()) {
            AlertDialogUtil.AlertDialogBuilder builder = ViewUtils.createDialogBuilder(this);
            builder.title = getString(R.string.quit_tip);
            builder.positiveText = getString(R.string.quit_scan);
            builder.negativeText = getString(R.string.cancel);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming cancels any load, clears the shared clip state and ends the
                    // activity through AndroidUtil rather than super.onBackPressed.
                    DialogManager.dismiss(AudioTrimActivity.this, builder);
                    if (transcoder != null) {
                        transcoder.cancelled = true;
                    }
                    ClipManager.getInstance().clear();
                    AudioClipper.getInstance().clearCache();
                    AndroidUtil.end(AudioTrimActivity.this);
                }
            };
            AlertDialogUtil.show(this, builder);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Launches with only the audio extra, so fromType and audioIndex stay -1.
     */
    public static void start(Context context, Audio audio) {
        Intent intent = new Intent(context, AudioTrimActivity.class);
        intent.putExtra("audio", audio);
        context.startActivity(intent);
    }

}
