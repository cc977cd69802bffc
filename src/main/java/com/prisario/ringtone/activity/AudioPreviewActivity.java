/*
 * Shows one finished audio item with a preview player, and offers to set it as a call, alarm or
 * notification sound or to share it. The item comes in as the "audio" extra, and an optional
 * render time is shown once as a toast. initView wires the toolbar, buttons and seek bar, creates
 * an AudioPlayer, registers this activity as its PlaybackListener and loads the item. The player
 * callbacks then fill in the icon, title, duration and size line, and progress. Whenever the
 * player's duration differs from the stored one, the stored value is corrected and written back
 * through AudioDaoHolder.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.mix.activity.HomeActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.lb.library.AndroidUtil;

import app.platform.Logger;
import app.platform.ObjectUtils;
import app.platform.StatusBarUtils;
import app.platform.TimeFormatter;
import app.platform.ToastUtils;
import app.mix.AppConstants;
import app.audio.ringtone.RingtoneSetter;
import app.audio.data.AudioDaoFactory;
import app.audio.data.AudioDaoHolder;
import app.audio.data.AudioDao;
import app.audio.clip.AudioPlayer;
import app.ringtone.misc.WidthLimitListener;
import privacy.ViewUtils;

import java.io.File;

import mix.music.djing.remix.song.R;

public class AudioPreviewActivity extends BaseActivity implements AudioPlayer.PlaybackListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Read from the intent in parseIntentExtras and then changed in place by loadAudioFromDb,
     * setAudioPath and the duration correction, so every view reads this same object.
     */
    public Audio audio;
    /**
     * Comes from the "renderTime" extra and defaults to 0 when absent; only a positive value
     * produces the toast in initView.
     */
    public long renderTime;
    public LottieAnimationView lottieView;
    public ImageView imageView;
    public TextView titleView;
    public TextView infoView;
    public SeekBar progressBar;
    public ImageView playPauseView;
    public TextView timeView;

    public ScrollView scrollView;
    public AudioPlayer player;
    public View titleLayout;

    @Override
    public void onPlayError(int i) {
        // Falls back to a generic icon, the platform's unknown-name string and a zero duration and
        // size, so the screen does not keep partial data from the item that failed.
        ToastUtils.show(this, 0, getResources().getString(R.string.play_fail));
        imageView.setImageResource(R.drawable.vector_music_icon);
        titleView.setText(android.R.string.unknownName);
        infoView.setText("00:00 | 0B");
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Reacts only to request code 1004 coming back with Activity.RESULT_OK (-1); any other
        // result leaves the views untouched.
        if (i != 1004 || i2 != -1) {
            return;
        }
        imageView.setImageResource(R.drawable.vector_ringtone);
        File file;
        // The size stays 0 when the path is empty or the file no longer exists, so the info line
        // then shows a zero size instead of failing.
        long length = 0L;
        if (!ObjectUtils.isEmpty(audio.path) && (file = new File(audio.path)).exists()) {
            length = file.length();
        }
        infoView.setText(TimeFormatter.format(audio.duration) + " | " + ViewUtils.formatSize(this, length));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_preview;
    }

    @Override
    public boolean parseIntentExtras(Bundle bundle) {
        Intent intent = getIntent();
        if (intent != null) {
            this.audio = intent.getParcelableExtra("audio");
            this.renderTime = intent.getLongExtra("renderTime", 0L);
        }
        // Without an audio this returns true and skips the base class; when an audio is present,
        // the decision is left to BaseActivity.
        if (audio == null) {
            return true;
        }
        return super.parseIntentExtras(bundle);
    }

    @Override
    public void initView(View view, Bundle bundle) {
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.applyStatusBarPadding(view.findViewById(R.id.status_bar_space));
        // 设置顶部导航菜单
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.audio_save);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Clearing first means that inflating again does not add the menu items a second time.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_ringtone_save_later);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_home) {
                    String[] names = AppConstants.WHITELIST_DIRS;
                    // Starts the home screen and then ends this one, so going back does not land
                    // on the preview again.
                    AndroidUtil.start(AudioPreviewActivity.this, HomeActivity.class);
                    AndroidUtil.end(AudioPreviewActivity.this);
                } else if (item.getItemId() == R.id.menu_output) {
                    // Only an audio whose type is 4 opens the output list with the "outType" extra
                    // set to 1; every other type opens it with no extra.
                    if (audio.type == 4) {
                        Intent intent = new Intent(AudioPreviewActivity.this, AudioOutputActivity.class);
                        intent.putExtra("outType", 1);
                        startActivity(intent);
                    } else
                        AndroidUtil.start(AudioPreviewActivity.this, AudioOutputActivity.class);
                }
                return true;
            }
        });

        scrollView = findViewById(R.id.scroll_view);
        titleLayout = findViewById(R.id.title_layout);
        imageView = findViewById(com.prisario.audio.R.id.image);
        titleView = findViewById(com.prisario.audio.R.id.title);
        infoView = findViewById(com.prisario.audio.R.id.info);
        lottieView = findViewById(R.id.hookView);
        progressBar = findViewById(R.id.progress);
        progressBar.setOnSeekBarChangeListener(this);
        playPauseView = findViewById(R.id.play_pause);
        timeView = findViewById(com.prisario.audio.R.id.time);
        playPauseView.setOnClickListener(this);
        findViewById(R.id.set_call).setOnClickListener(this);
        findViewById(R.id.set_alarm).setOnClickListener(this);
        findViewById(R.id.set_notification).setOnClickListener(this);
        findViewById(R.id.set_share).setOnClickListener(this);

        player = new AudioPlayer();
        // Guards against registering twice, which would deliver each playback callback twice.
        if (!player.listeners.contains(this)) {
            player.listeners.add(this);
        }
        player.load(audio);

        if (renderTime > 0) {
            ToastUtils.show(this, 0, getString(R.string.spend_time) + " " + TimeFormatter.format(renderTime));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only pauses here and keeps the player, so playback can resume; the player is released
        // only in onDestroy.
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public Object loadAudioFromDb(Object data) {
        // Looks up the row whose data column equals the current path and copies its fields into
        // this.audio, keeping the same object that the views and the player use. When no row
        // matches, the object is left as it was. Any exception is logged, and the cursor and DAO
        // are closed in every case. The result is this.audio whatever the data argument holds.
        AudioDao dao = AudioDaoFactory.getInstance();
        Audio audio = this.audio;
        Cursor cursor = null;
        try {
            cursor = dao.getDatabase().rawQuery("select * from audiotbl where data = ?", new String[]{audio.path});
            // Only the first matching row is used.
            if (cursor != null && cursor.moveToNext()) {
                audio.copyFrom(dao.readAudio(cursor));
            }
        } catch (Exception e) {
            Logger.error("BaseDao", e);
        } finally {
            ViewUtils.closeCursor(cursor);
            dao.close();
        }
        return this.audio;
    }

    /**
     * 数据库加载完成后刷新音频信息
     */
    @Override
    public void onAudioRefresh(Object data, Object money) {
        imageView.setImageResource(ViewUtils.iconResOf(audio));
        long size = 0L;
        File file;
        if (!ObjectUtils.isEmpty(audio.path) && (file = new File(audio.path)).exists()) {
            size = file.length();
        }
        // The player's length wins over the stored one. For example, stored 0 and player 30000
        // sets audio.duration to 30000 and asks the DAO to save it, so the info line shows the
        // measured length.
        if (player != null && audio.duration != player.getDuration()) {
            audio.duration = player.getDuration();
            AudioDaoHolder.getInstance().updateDuration(audio, audio.duration);
        }
        titleView.setText(audio.getDisplayName());
        infoView.setText(TimeFormatter.format(audio.duration) + " | " + ViewUtils.formatSize(this, size));
    }

    @Override
    public void onPrepared(Audio audio) {
        // Icon, title and duration come from the prepared audio argument, while the file size is
        // read from this.audio.path.
        imageView.setImageResource(ViewUtils.iconResOf(audio));
        titleView.setText(audio.getDisplayName());
        long size = 0L;
        File file;
        if (!ObjectUtils.isEmpty(this.audio.path) && (file = new File(this.audio.path)).exists()) {
            size = file.length();
        }
        if (audio.duration != player.getDuration()) {
            audio.duration = player.getDuration();
            AudioDaoHolder.getInstance().updateDuration(audio, audio.duration);
        }
        infoView.setText(TimeFormatter.format(audio.duration) + " | " + ViewUtils.formatSize(this, size));
        lottieView.playAnimation();
        // The seek bar range is the duration, so positions passed to onProgressChanged(int, int)
        // map directly onto it.
        progressBar.setMax(audio.duration);
        // Pulls the current play state and position right away instead of waiting for the player's
        // next callback.
        onPlayStateChanged(player.isPlaying());
        onProgressChanged(player.getDuration(), player.getPosition());
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new WidthLimitListener(this));
    }

    @Override
    public void onCompletion() {
        // At the end of playback the item is reloaded from the database.
        updateAudioInfoFromDb();
    }

    public void onPlayStopped() {
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // The play/pause view's selected state mirrors isPlaying.
        playPauseView.setSelected(isPlaying);
    }

    @Override
    public void onProgressChanged(int duration, int position) {
        progressBar.setProgress(position);
        // Shows the time as position/duration, both formatted by TimeFormatter.
        timeView.setText(TimeFormatter.format(position) + "/" + TimeFormatter.format(duration));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.open_with_image) {
            ViewUtils.openWith(this, audio);
        } else if (id == R.id.play_pause) {
            player.togglePlay();
        } else if (id == R.id.set_call) {
            // Each of the three buttons passes the audio id to RingtoneSetter.setAs with its own
            // type constant (8, 2 or 4) and true.
            RingtoneSetter.setAs(this, audio.id, 8, true);
        } else if (id == R.id.set_alarm) {
            RingtoneSetter.setAs(this, audio.id, 2, true);
        } else if (id == R.id.set_notification) {
            RingtoneSetter.setAs(this, audio.id, 4, true);
        } else if (id == R.id.set_share) {
            ViewUtils.shareAudio(this, audio);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.player != null) {
            // Unregisters before releasing, so the released player no longer holds this activity
            // as a listener.
            player.listeners.remove(this);
            player.release();
        }
    }

    @Override
    public void onProgressChanged(SeekBar SeekBar, int progress, boolean fromUser) {
        // Only changes made by the user seek the player, so progress that the code itself writes
        // is not sent back as a seek.
        if (fromUser) {
            player.seekTo(progress);
        }
    }

    /**
     * 在滑动进度条过程中 屏蔽ScrollView的滑动事件
     */
    @Override
    public void onStartTrackingTouch(SeekBar SeekBar) {
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar SeekBar) {
        // Hands touch interception back to the ScrollView once the drag ends.
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    public void setAudioPath(String path) {
        // Ignored while no audio is loaded; otherwise the new path is used to reload the item from
        // the database.
        if (audio != null) {
            audio.path = path;
            updateAudioInfoFromDb();
        }
    }
}
