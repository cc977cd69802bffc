/*
 * Runs a two-track mixing screen: it takes exactly two audios from the intent, transcodes the
 * shared playlist through AudioTranscoder2, and once loading ends hands the first two results to a
 * MediaPreparer on a background executor. AudioMixer2 then reports back through its listener
 * callbacks, which fill in the titles, the drag view durations, the play button and the progress.
 * Clicks change the fit mode, the per-track volumes, fades and master volume, all kept in fields
 * on this screen. Save packs those fields with two AudioSource entries into an intent for
 * AudioRenderActivity.
 */
package com.prisario.ringtone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.view.AudioMixDragView;
import com.prisario.ringtone.view.MessageProgressBar;

import app.audio.clip.AudioMixer2;
import app.audio.clip.AudioTranscoder2;
import app.audio.clip.MediaPreparer;
import app.audio.clip.PlaylistManager;
import app.audio.dialog.FadeSettingDialog;
import app.audio.dialog.SetVolumeDialog;
import app.audio.dialog.VolumeDialog;
import app.platform.FileUtils;
import app.platform.StatusBarUtils;
import app.platform.ToastUtils;
import app.platform.thread.BackgroundExecutor;
import app.ui.keyboard.KeyboardHeightHelper;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mix.music.djing.remix.song.R;

/**
 * Registered as a listener on both the mixer and the transcoder in onViewCreated, and removed from
 * both again in onDestroy.
 */
public class AudioMixActivity extends BaseActivity implements AudioMixer2.Listener, View.OnClickListener, AudioMixDragView.OnDragListener, AudioTranscoder2.Listener {

    /**
     * Filled from the "audioList" intent extra, and must hold exactly two entries. onAudiosLoaded
     * later replaces its contents with the transcoded list.
     */
    public ArrayList<Audio> audioList;
    public AudioMixer2 mixer;
    public AudioTranscoder2 mixProgressHelper;
    /**
     * Set only in onAudiosSet; save builds nothing while either this or shortAudio is still null.
     */
    public Audio longAudio;
    public Audio shortAudio;
    public MessageProgressBar loadingBar;
    public TextView shortestView;
    public TextView longestView;
    public AudioMixDragView dragView;
    public EditText titleView;
    public TextView longAudioTitle;
    public TextView shortAudioTitle;
    public ImageView playPauseButton;
    /**
     * Per-track gains passed as each AudioSource's volume on save, and scaled by the master volume
     * in setVolumeGain.
     */
    public float longVolume = 1f;
    public float shortVolume = 1f;

    /**
     * Fade and master volume forwarded unchanged to the render screen. Only volume is also applied
     * live, through setVolumeGain.
     */
    public float fadeIn = 0;
    public float fadeOut = 0;
    public float volume = 1f;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarPadding(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.audio_mixer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioMixActivity.this.onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_audio_mix);
        View saveView = toolbar.getMenu().findItem(R.id.menu_save).getActionView();
        saveView.setOnClickListener(this);

        dragView = view.findViewById(R.id.audioDragView);
        dragView.setOnDragListener(this);
        longAudioTitle = view.findViewById(R.id.long_audio_title);
        shortAudioTitle = view.findViewById(R.id.short_audio_title);
        titleView = view.findViewById(R.id.title_view);
        findViewById(R.id.volume_view_long).setOnClickListener(this);
        findViewById(R.id.volume_view_short).setOnClickListener(this);

        loadingBar = (MessageProgressBar) findViewById(R.id.loading);
        shortestView = (TextView) view.findViewById(R.id.shortest);
        longestView = (TextView) view.findViewById(R.id.longest);
        shortestView.setOnClickListener(this);
        longestView.setOnClickListener(this);
        playPauseButton = view.findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(this);
        view.findViewById(R.id.reset).setOnClickListener(this);

        // The contains checks stop the same listener from being added twice. The toggle highlight
        // then starts from the mixer's own fit mode.
        mixer = new AudioMixer2();
        if (!mixer.listeners.contains(this)) {
            mixer.listeners.add(this);
        }
        updateVolumeSelection(mixer.adaptShort);

        mixProgressHelper = new AudioTranscoder2();
        if (!mixProgressHelper.listeners.contains(this)) {
            mixProgressHelper.listeners.add(this);
        }
        // Transcoding runs on the PlaylistManager playlist, not on audioList. Its completion
        // arrives in onAudiosLoaded.
        mixProgressHelper.start(PlaylistManager.getInstance().playlist,false);
        AppUtils.setMaxLength(titleView, 120);
        // Returning false leaves the EditText's normal touch handling in place. Each finger lift
        // also selects the whole title so it can be retyped at once.
        titleView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    titleView.setSelectAllOnFocus(true);
                    titleView.selectAll();
                }
                return false;
            }
        });

        // Builds a default title that doesn't clash with an existing output file. For a first
        // track titled "Song", if "Audio Mixer_Song.mp3" exists it tries "_1", then "_2", and so
        // on. With an empty playlist the title stays blank, so save later shows the empty-name
        // toast.
        List<Audio> list = PlaylistManager.getInstance().playlist;
        if (list != null && list.size() != 0) {
            String outputPath = AppUtils.getOutputDirectory();
            String name1 = "Audio Mixer_";
            String name = name1 + list.get(0).title;
            String mp3Name = outputPath + name + ".mp3";
            int number = 1;
            while (new File(mp3Name).exists()) {
                name = name1 + list.get(0).title + "_" + number;
                mp3Name = outputPath + name + ".mp3";
                number++;
            }
            titleView.setText(name);
        }

        //添加渐入渐出
        view.findViewById(R.id.audio_editor_fade).setOnClickListener(this);
        view.findViewById(R.id.audio_editor_volume).setOnClickListener(this);

        //AudiMix界面优化
        View topContainer = findViewById(R.id.top_container);
        // Screen height in dp is heightPixels divided by density. For example, 1280 px at density
        // 2 gives 640 dp, which is under 650, so the top container and both track rows shrink to
        // 60 dp.
        DisplayMetrics dm1 = StatusBarUtils.getDisplayMetrics(this, false);
        float density1 = getResources().getDisplayMetrics().density;//当前分辨率密度
        float mw1 = dm1.heightPixels / density1;
        if (mw1 < 650) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
            layoutParams.height = AppUtils.dpToPx(this, 60);
            topContainer.setLayoutParams(layoutParams);

            View llLongContent = findViewById(R.id.long_content);
            LinearLayout.LayoutParams longLayoutParams = (LinearLayout.LayoutParams) llLongContent.getLayoutParams();
            longLayoutParams.height = AppUtils.dpToPx(this, 60);
            longLayoutParams.topMargin = 0;
            llLongContent.setLayoutParams(longLayoutParams);
            View llShortContent = findViewById(R.id.short_content);
            LinearLayout.LayoutParams shortLayoutParams = (LinearLayout.LayoutParams) llShortContent.getLayoutParams();
            shortLayoutParams.height = AppUtils.dpToPx(this, 60);
            llShortContent.setLayoutParams(shortLayoutParams);
            // The drag view draws its own rectangles, so it is told the new 60 dp height and
            // re-laid out to match the smaller rows.
            dragView.setmRectHeight(AppUtils.dpToPx(this, 60));
            dragView.requestLayout();
        }

        View mainAdvBanner = findViewById(R.id.main_adv_banner_layout);
        View bottomControl = findViewById(R.id.bottom_control);
        //键盘弹出监听
        KeyboardHeightHelper keyboardHeightHelper = new KeyboardHeightHelper(view);
        // distance is the gap between the bottom of the control bar and the top of the banner.
        // keyboardHeight is the reported height minus the status bar, the navigation bar and the
        // banner. If keyboardHeight is 400 and distance is 100, the top container gets a top
        // margin of -300 so the controls stay visible. If the keyboard fits inside the gap, the
        // margin is left as it was.
        keyboardHeightHelper.callbacks.add(new KeyboardHeightHelper.Callback() {
            @Override
            public void onHeightChanged(int height) {
                int[] location1 = new int[2];
                int[] location2 = new int[2];
                mainAdvBanner.getLocationOnScreen(location1);
                bottomControl.getLocationOnScreen(location2);
                int distance = location1[1] - location2[1] - bottomControl.getHeight();
                int keyboardHeight = height - StatusBarUtils.getStatusBarHeight(AudioMixActivity.this) - AppUtils.getNavigationBarHeight(AudioMixActivity.this) - mainAdvBanner.getHeight();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
                if (keyboardHeight > distance) {
                    layoutParams.topMargin = -(keyboardHeight - distance);
                }
                topContainer.setLayoutParams(layoutParams);
            }

            @Override
            public void onHidden() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
                layoutParams.topMargin = 0;
                topContainer.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onAudiosSet(Audio long_, Audio short_) {
        longAudio = long_;
        shortAudio = short_;
        longAudioTitle.setText(long_.getTitle());
        shortAudioTitle.setText(short_.getTitle());

        dragView.longDuration = long_.duration;
        dragView.shortDuration = Math.max(0, Math.min(long_.duration, short_.duration));
        dragView.postInvalidate();

        onPlayStateChanged(mixer.isPlaying());
        onProgressChanged(mixer.getDuration(), mixer.getPosition());
    }

    @Override
    public void onTranscodeStarted(AudioTranscoder2 helper, Audio audio) {
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setShowMessage(true);
        loadingBar.setMessage(getString(R.string.transcode_progress, audio.getTitle(), 0) + "%");
    }

    @Override
    public void onTranscodeSuccess() {

    }

    @Override
    public void onTranscodeCancelled(AudioTranscoder2 helper) {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onTranscodeFailed(AudioTranscoder2 helper, Audio audio) {
        loadingBar.setVisibility(View.GONE);
        if (audio != null) {
            ToastUtils.showToast(this, 0, getString(R.string.transcode_failed, audio.getTitle()));
        } else {
            ToastUtils.showToast(this, 0, getResources().getString(R.string.transcode_unknown_error));
        }
    }

    @Override
    public void onTranscodeProgress(AudioTranscoder2 helper, Audio audio, int progress) {
        loadingBar.setMessage(getString(R.string.transcode_progress, audio.getTitle(), progress) + "%");
    }

    @Override
    public void onAudiosLoaded(AudioTranscoder2 helper, List<Audio> list) {
        loadingBar.setVisibility(View.GONE);
        this.audioList.clear();
        this.audioList.addAll(list);
        BackgroundExecutor.getInstance().execute(new MediaPreparer(mixer, audioList.get(0), audioList.get(1)));
    }

    @Override
    public void onUnknownError(int code) {
        ToastUtils.showToast(this, 0, getString(R.string.unknown_error, ""));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_mix;
    }

    @Override
    public boolean onReadArguments(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            audioList = intent.getParcelableArrayListExtra("audioList");
        }
        if (audioList == null || audioList.size() != 2) {
            return true;
        }
        return super.onReadArguments(savedInstanceState);
    }

    @Override
    public void onProgressChanged(int duration, int position) {
        if (!dragView.dragging) {
            dragView.setProgress(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_save:
                // Save goes ahead only when the shared operation gate and the mixer both allow it.
                // An empty name, or an existing output file with "?" replaced by "_", shows a
                // toast instead.
                if (AppUtils.canOperate() && mixer.canSave()) {
                    String name = AppUtils.getTrimmedText(titleView, false);
                    String message = null;
                    if (TextUtils.isEmpty(name)) {
                        message = getResources().getString(R.string.filename_null);
                    } else if (FileUtils.exists(AppUtils.getOutputDirectory() + name.replace("?", "_") + ".mp3")) {
                        message = getResources().getString(R.string.edit_input_name_repeat);
                    }
                    if (message != null) {
                        ToastUtils.showToast(this, 0, message);
                    } else {
                        if (!TextUtils.isEmpty(name)) {
                            name = name.replace("?", "_");
                        }
                        if (shortAudio != null && longAudio != null) {
                            ArrayList<AudioSource> audioSources = new ArrayList<>();
                            // In shortest mode both sources are cut to the short track's length.
                            // For a 180000 long and a 60000 short track, the long source covers 0
                            // to 60000 and both get totalDuration 60000. In longest mode each
                            // source keeps its own full duration.
                            if (mixer.adaptShort) {
                                int duration = shortAudio.duration;

                                AudioSource longSource = new AudioSource(longAudio.path, 0, duration, longVolume);
                                longSource.totalDuration = duration;
                                audioSources.add(longSource);

                                AudioSource shortSource = new AudioSource(shortAudio.path, 0, -1, shortVolume);
                                shortSource.totalDuration = duration;
                                audioSources.add(shortSource);

                            } else {
                                AudioSource longSource = new AudioSource(longAudio.path, longVolume);
                                longSource.totalDuration = longAudio.duration;
                                audioSources.add(longSource);
                                AudioSource shortSource = new AudioSource(shortAudio.path, shortVolume);
                                shortSource.totalDuration = shortAudio.duration;
                                audioSources.add(shortSource);
                            }
                            float fadeIn = AudioMixActivity.this.fadeIn;
                            float fadeOut = AudioMixActivity.this.fadeOut;
                            float volume = AudioMixActivity.this.volume;

                            Intent intent = new Intent(AudioMixActivity.this, AudioRenderActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("audioSourceList", audioSources);
                            intent.putExtra("fileName", name);
                            intent.putExtra("fadeIn", fadeIn);
                            intent.putExtra("fadeOut", fadeOut);
                            intent.putExtra("volume", volume);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.audio_editor_volume: {
                if (AppUtils.canOperate()) {
                    VolumeDialog volumeDialog = new VolumeDialog();
                    Bundle bundle = new Bundle();
                    bundle.putFloat("volume", volume);
                    volumeDialog.setArguments(bundle);
                    volumeDialog.show(getSupportFragmentManager(), null);
                }
            }
            break;
            case R.id.audio_editor_fade: {
                if (AppUtils.canOperate()) {
                    FadeSettingDialog fadeSettingDialog = FadeSettingDialog.newInstance(fadeIn, fadeOut);
                    fadeSettingDialog.show(getSupportFragmentManager(), null);
                }
            }
            break;
            case R.id.play_pause:
                mixer.togglePlay();
                break;
            case R.id.reset:
                mixer.seekTo(0);
                break;
            // Fit mode changes update the drag view, the mixer and the toggle highlight together
            // so all three agree.
            case R.id.shortest:
                dragView.setAdaptShort(true);
                mixer.setShortAdapt(true);
                updateVolumeSelection(true);
                break;
            case R.id.longest:
                dragView.setAdaptShort(false);
                mixer.setShortAdapt(false);
                updateVolumeSelection(false);
                break;
            case R.id.volume_view_long: {
                if (AppUtils.canOperate()) {
                    SetVolumeDialog setVolumeDialog = new SetVolumeDialog();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isShort", false);
                    bundle.putFloat("volume", longVolume);
                    setVolumeDialog.setArguments(bundle);
                    setVolumeDialog.show(getSupportFragmentManager(), null);
                }
            }
            break;
            // Same dialog as the long track, but flagged isShort and seeded with the short track's
            // gain.
            case R.id.volume_view_short: {
                SetVolumeDialog setVolumeDialog = new SetVolumeDialog();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShort", true);
                bundle.putFloat("volume", shortVolume);
                setVolumeDialog.setArguments(bundle);
                setVolumeDialog.show(getSupportFragmentManager(), null);
            }
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mixer != null) mixer.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mixer != null) {
            mixer.listeners.remove(this);
            mixer.release();
        }
        if (mixProgressHelper != null) {
            mixProgressHelper.listeners.remove(this);
            mixProgressHelper.cancelled = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mixer != null) {
            mixer.pause();
        }
        if (mixProgressHelper != null) {
            mixProgressHelper.cancelled = true;
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
        if (mixer.getPosition() == 0 && !dragView.dragging) {
            dragView.setProgress(0);
        }
    }

    /**
     * Keeps exactly one of the two fit-mode buttons highlighted.
     */
    public final void updateVolumeSelection(boolean adaptShort) {
        shortestView.setSelected(adaptShort);
        longestView.setSelected(!adaptShort);
    }

    //vlong+vshort音量设置
    public void setVolumeGain(float volume) {
        this.volume = volume;
        if (volume >= 1) {
            mixer.setLongGain(longVolume);
            mixer.setShortGain(shortVolume);
        } else {
            mixer.setLongGain(longVolume * volume);
            mixer.setShortGain(shortVolume * volume);
        }
        mixer.volumeGain = volume;
        // 音量大于1时用LoudnessEnhancer增益
        boolean enabled;
        // Only a volume above 1 turns on both enhancers, each with target gain (volume - 1) * 300.
        // For example, 1.5 gives 150 and 2 gives 300. At exactly 1 both enhancers are switched
        // off.
        if (volume > 1) {
            mixer.longEnhancer.setTargetGain((int) ((volume - 1) * 300));
            enabled = true;
            mixer.longEnhancer.setEnabled(true);
            mixer.shortEnhancer.setTargetGain((int) ((mixer.volumeGain - 1) * 300));
        } else {
            enabled = false;
            mixer.longEnhancer.setEnabled(false);
        }
        mixer.shortEnhancer.setEnabled(enabled);
    }

}
