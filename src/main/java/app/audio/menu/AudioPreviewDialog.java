/*
 * Shows a popup that previews one AudioItem with its own TimedPlayer, separate from the main
 * queue. The player exists only while the content view is attached. Attaching creates it, points
 * it at the item's path and registers this dialog as a listener. Detaching or dismissing
 * unregisters, stops and drops it. The seek bar spans zero to the item's duration and refreshes
 * the elapsed-time text on every change; user drags also seek the player and post the timer once.
 */
package app.audio.menu;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.music.view.SeekBar;
import com.lb.library.configuration.ConfigurationConstraintLayout;

import app.platform.StatusBarUtils;
import app.platform.TimeFormatter;
import core.lib.util.view.AttachChangeListener;
import privacy.ViewUtils;
import app.audio.player.ListenerList;
import app.audio.player.TimedPlayer;
import app.fragment.audioset.PopupSubclass;
import app.popup.StartAlignedPopup;
import ui.skin.SkinManager;

import mix.music.djing.remix.song.R;

public class AudioPreviewDialog extends PopupSubclass implements TimedPlayer.TimedPlayerListener, AttachChangeListener {
    public final AudioItem audioItem; // 当前
    public TimedPlayer player;
    public ImageView playButton;
    public com.prisario.music.view.SeekBar progressBar;
    public TextView currentTimeText;

    public AudioPreviewDialog(BaseDJMusicActivity activity, AudioItem audioItem) {
        super(activity, false);
        this.audioItem = audioItem;
        this.inflateContent();
    }

    @Override
    public void onContentCreated(View contentView) {
        ((TextView) contentView.findViewById(R.id.dialog_music_total_time)).setText(TimeFormatter.format(this.audioItem.duration));
        this.currentTimeText = contentView.findViewById(R.id.dialog_music_curr_time);
        this.currentTimeText.setText(TimeFormatter.format(0));
        this.playButton = contentView.findViewById(R.id.dialog_music_play);
        this.playButton.setOnClickListener(new PreviewPlayClickListener(this));
        this.progressBar = contentView.findViewById(R.id.dialog_music_progress);
        int o = SkinManager.getInstance().getSkin().getThemeColor();
        // The filled part of the track and the thumb both use the skin's theme color.
        this.progressBar.setProgressDrawable(ViewUtils.createProgressDrawable(872415231, o, 8));
        this.progressBar.setThumbColor(o);
        this.progressBar.setOnSeekBarChangeListener(new com.prisario.music.view.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                AudioPreviewDialog.this.currentTimeText.setText(TimeFormatter.format(progress));
                // Only user drags seek, so progress set from code just refreshes the time text and
                // does not feed back into the player.
                if (fromUser) {
                    TimedPlayer player = AudioPreviewDialog.this.player;
                    player.player.seekTo(progress, false);
                    player.timer.postOnce();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }
        });
        this.progressBar.setMax(this.audioItem.duration);
        ((ConfigurationConstraintLayout) contentView.findViewById(R.id.preview_content_view)).setOnAttachChangeListener(this);
    }

    @Override
    public void onDismissed() {
        // Same release steps as on detach; the null check makes whichever of the two runs second a
        // no-op.
        if (this.player != null) {
            this.player.listeners.list.remove(this);
            this.player.stopPlayback();
            this.player = null;
        }
    }

    @Override
    public void onAttachChange(View view, boolean isAttached) {
        if (isAttached) {
            // Each attach builds a fresh player rather than reusing one from a previous attach.
            this.player = new TimedPlayer();
            ListenerList listenerList = this.player.listeners;
            // The contains check keeps this dialog from being registered twice on the same
            // listener list.
            if (!listenerList.list.contains(this)) {
                listenerList.list.add(this);
            }
            this.player.player.setDataSource(this.audioItem.path, true);
            this.player.currentItem = this.audioItem;
            this.player.timer.postOnce();
            return;
        }
        if (this.player != null) {
            this.player.listeners.list.remove(this);
            this.player.stopPlayback();
            this.player = null;
        }

    }

    @Override
    public int[] getOffset(View anchorView) {
        return StartAlignedPopup.computeAnchorLocation(this.popupWindow, anchorView);
    }

    @Override
    public Drawable getBackground() {
        // Color 0 is fully transparent, so only the layout's own drawing shows.
        return new ColorDrawable(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_audio_preview;
    }

    @Override
    public int getWidth() {
        // Width is the larger of 70% of screen width and 300dp: a 1080 px screen at density 3
        // gives max(756, 900) = 900 px.
        return Math.max((int) (StatusBarUtils.getScreenWidth(this.activity) * 0.7f), ViewUtils.dpToPx(this.activity, 300.0f));
    }

    @Override
    public int getGravity() {
        // Left-top gravity pairs with getOffset, which places the popup relative to the anchor.
        return Gravity.LEFT | Gravity.TOP;
    }
}
