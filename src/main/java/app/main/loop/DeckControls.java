/*
 * Drives one deck's control area: the spinning album disc, the loop-mode and shuffle icons,
 * previous/next, play/pause, a touch-driven cue button, and four page buttons that swap hot-cue,
 * loop and two sampler panels inside one shared container. The constructor binds to the deck
 * picked by the inherited shown flag (index 0 when set, 1 otherwise). It also registers this
 * holder on that deck's visualizer effect so spectrum frames reach the disc, and opens the
 * hot-cues page. Clicks go through onClick, which edits the deck's queue or play mode and then
 * redraws the icons. release undoes the panel and visualizer registrations.
 */
package app.main.loop;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.view.RotateAlbumView;

import app.audio.effects.VisualizerEffect;
import app.audio.player.ListenerList;
import app.dj.model.LoopTouchListener;
import app.dj.model.SpeedSelectionModel;
import app.platform.Logger;
import app.player.EffectManager;
import app.player.MusicPlayer;
import app.player.PlayerManager;
import app.playqueue.AudioPlayerQueue;
import app.playqueue.AudioQueueBridge;
import app.playqueue.PlayMode;
import app.util.AppUtils;
import privacy.ViewUtils;

import java.util.Objects;

import mix.music.djing.remix.song.R;

public class DeckControls extends AttachedViewHolder<MainActivity> implements View.OnClickListener, VisualizerEffect.Listener {
    public MusicPlayer deck;
    public SpeedSelectionModel cues;
    public RotateAlbumView rotateAlbum;
    public ImageView playModeButton;
    public ImageView shuffleButton;
    public ImageView playPauseButton;
    public final TextView clearButton;
    public final TextView hotCuesButton;
    public final TextView loopButton;
    public final TextView sampler1Button;
    public final TextView sampler2Button;
    public CuesPanel hotCuesPanel;
    public LoopPanelView loopPanel;
    public SamplePanelView sampler1Panel;
    public SamplePanelView sampler2Panel;
    public EffectManager mixer;
    /**
     * Effect slot 13 of this deck's effect manager, cast to VisualizerEffect; its listener list is
     * how onSpectrum gets called on this holder.
     */
    public VisualizerEffect sharedBus;
    /**
     * Host view inside the tool layout that every page panel is built against, so the panels take
     * turns in the same place.
     */
    public final ViewGroup container2;

    public DeckControls(MainActivity activity, ViewGroup parent, boolean startVisible) {
        super(activity, parent, parent.findViewById(R.id.play_rotate_layout), startVisible);

        // Deck 0 when shown is true, deck 1 otherwise; the disc-click handler repeats the same
        // rule.
        deck = PlayerManager.getInstance().getTrack(shown ? 0 : 1);
        mixer = deck.effectManager;
        sharedBus = (VisualizerEffect) mixer.getEffect(13);
        ListenerList listeners = sharedBus.listeners;
        // The contains check keeps this holder from being added twice, which would deliver each
        // spectrum frame twice.
        if (!listeners.list.contains(this)) {
            listeners.list.add(this);
        }
        cues = deck.sleepTimer;

        rotateAlbum = childView.findViewById(R.id.play_rotate);
        rotateAlbum.setDefaultAlbumResource(R.drawable.rotate_cd_default);
        rotateAlbum.setLogoResource(R.drawable.rotate_cd_logo);
        rotateAlbum.setOnClickListener(this);
        rotateAlbum.setRotateDegreesBinder(new AlbumRotationListener(deck));

        View modeLayout = childView.findViewById(R.id.activity_main_include_play_mode);
        playModeButton = modeLayout.findViewById(R.id.play_mode);
        shuffleButton = modeLayout.findViewById(R.id.play_shuffle);
        playModeButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);

        View prevNextLayout = childView.findViewById(R.id.activity_main_include_previous_next);
        prevNextLayout.findViewById(R.id.play_previous).setOnClickListener(this);
        prevNextLayout.findViewById(R.id.play_next).setOnClickListener(this);

        View playLayout = childView.findViewById(R.id.activity_main_include_cues_play);
        View cuesButton = playLayout.findViewById(R.id.cues);
        ToggleTouchListener toggleListener = new ToggleTouchListener(this);
        // The cue button listens to raw touches rather than clicks: a LoopTouchListener wraps a
        // ToggleTouchListener bound to this holder, with null as its second argument.
        cuesButton.setOnTouchListener(new LoopTouchListener(toggleListener, null));
        playPauseButton = playLayout.findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(this);

        clearButton = childView.findViewById(R.id.btn_clear);

        View toolLayout = childView.findViewById(R.id.activity_main_tool_layout);
        hotCuesButton = toolLayout.findViewById(R.id.hot_cues);
        loopButton = toolLayout.findViewById(R.id.loop);
        sampler1Button = toolLayout.findViewById(R.id.sampler_1);
        sampler2Button = toolLayout.findViewById(R.id.sampler_2);
        hotCuesButton.setOnClickListener(this);
        loopButton.setOnClickListener(this);
        sampler1Button.setOnClickListener(this);
        sampler2Button.setOnClickListener(this);

        container2 = toolLayout.findViewById(com.prisario.audio.R.id.container);

        // The icons must match the queue's current mode before any click, and the hot-cues page is
        // the one shown first.
        refreshModeIcons();
        selectPage(hotCuesButton);
    }

    public void release() {
        if (hotCuesPanel != null) {
            hotCuesPanel.unregister();
        }
        if (loopPanel != null) {
            loopPanel.unregisterListener();
        }
        if (sampler1Panel != null) {
            Objects.requireNonNull(sampler1Panel);
        }
        if (sampler2Panel != null) {
            Objects.requireNonNull(sampler2Panel);
        }
        // Matches the registration in the constructor; without it the visualizer would keep this
        // holder reachable and keep pushing frames to its disc.
        sharedBus.listeners.list.remove(this);
    }

    public void refreshModeIcons() {
        PlayMode mode = deck.playlist.queue.mode;
        ImageView modeIcon = playModeButton;
        int loopResId;
        // Loop mode 0 shows single repeat, 1 repeat-all and 3 single-off; anything else, including
        // 2, shows loop off.
        switch (mode.loopMode) {
            case 0:
                loopResId = R.drawable.vector_mode_loop_single;
                break;
            case 1:
                loopResId = R.drawable.vector_mode_loop_all;
                break;
            case 3:
                loopResId = R.drawable.vector_mode_loop_single_off;
                break;
            default:
                loopResId = R.drawable.vector_mode_loop_off;
                break;
        }
        modeIcon.setImageResource(loopResId);
        // Mode type 0 counts as shuffle on; the shuffle click flips it between 0 and 1.
        boolean shuffleOn = mode.modeType == 0;
        shuffleButton.setImageResource(shuffleOn ? R.drawable.vector_mode_shuffle_on : R.drawable.vector_mode_shuffle_off);
    }

    public final void selectPage(View pageButton) {
        // Runs before the early return, so the clear button's visibility stays right even when the
        // chosen page is already selected; it shows only on the hot-cues page.
        clearButton.setVisibility(pageButton == hotCuesButton ? View.VISIBLE : View.INVISIBLE);
        // Picking the page that is already selected stops here, so its panel is not attached
        // again.
        if (pageButton.isSelected()) {
            return;
        }
        // Exactly one of the four buttons ends up selected when pageButton is one of them.
        hotCuesButton.setSelected(pageButton == hotCuesButton);
        loopButton.setSelected(pageButton == loopButton);
        sampler1Button.setSelected(pageButton == sampler1Button);
        sampler2Button.setSelected(pageButton == sampler2Button);

        // Each panel is built on its first selection and kept afterwards, so switching pages
        // reuses it with its state; the two samplers differ only by slot 0 or 1.
        AttachedViewHolder panel = null;
        if (pageButton == hotCuesButton) {
            if (hotCuesPanel == null) {
                hotCuesPanel = new CuesPanel(activity, container2, clearButton, shown);
            }
            panel = hotCuesPanel;
        } else if (pageButton == loopButton) {
            if (loopPanel == null) {
                loopPanel = new LoopPanelView(activity, container2, shown);
            }
            panel = loopPanel;
        } else if (pageButton == sampler1Button) {
            if (sampler1Panel == null) {
                sampler1Panel = new SamplePanelView(activity, container2, 0, shown);
            }
            panel = sampler1Panel;
        } else if (pageButton == sampler2Button) {
            if (sampler2Panel == null) {
                sampler2Panel = new SamplePanelView(activity, container2, 1, shown);
            }
            panel = sampler2Panel;
        }

        if (panel != null) {
            // A view matching none of the four buttons leaves panel null, so nothing is attached.
            panel.attachView(true, true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hot_cues || id == R.id.loop || id == R.id.sampler_1 || id == R.id.sampler_2) {
            selectPage(v);
        } else if (id == R.id.play_mode) {
            MusicPlayer cur = deck;
            // The current mode is read through the tracks array at playerId modulo its length,
            // which keeps the index in range, while the new mode is written through this deck's
            // own playlist.
            PlayMode mode = PlayerManager.getInstance().tracks[cur.playerId % PlayerManager.getInstance().tracks.length].playlist.queue.mode;
            int currentLoop = mode.loopMode;
            // Steps the loop mode through 0, 1, 2, 3 and back to 0 and keeps the shuffle type;
            // from 3 the next value is (3 + 1) % 4 = 0.
            PlayMode next = PlayMode.create(mode.modeType, (currentLoop + 1) % 4);
            cur.playlist.setPlayMode(next);
            refreshModeIcons();
        } else if (id == R.id.play_shuffle) {
            MusicPlayer cur = deck;
            PlayMode mode = PlayerManager.getInstance().tracks[cur.playerId % PlayerManager.getInstance().tracks.length].playlist.queue.mode;
            int currentMode = mode.modeType;
            // Toggles the mode type between 0 and 1 and keeps the loop mode; for example 0 becomes
            // 1 and the shuffle icon switches to off.
            PlayMode next = PlayMode.create((currentMode + 1) % 2, mode.loopMode);
            cur.playlist.setPlayMode(next);
            refreshModeIcons();
        } else if (id == R.id.play_previous) {
            AudioQueueBridge bridge = deck.playlist;
            if (Logger.debug) {
                Log.d("AudioQueueBridge", "previous");
            }
            // Until the bridge is initialized, previous is ignored and nothing is dispatched; next
            // below follows the same rule.
            if (!bridge.initialized) {
                return;
            }
            AudioPlayerQueue queue = bridge.queue;
            queue.assertMainThread();
            AudioPlayerQueue.QueueResult result;
            // An empty queue reports EMPTY and leaves the cursor where it is; otherwise the play
            // mode picks the previous index from the current cursor, so the step follows the
            // mode's ordering.
            if (queue.queue.isEmpty()) {
                result = AudioPlayerQueue.QueueResult.EMPTY;
            } else {
                queue.setCursor(queue.mode.previous(queue.queue, queue.cursor).index);
                result = AudioPlayerQueue.QueueResult.of(true, false);
            }
            bridge.dispatchResult(64, result);
        } else if (id == R.id.play_next) {
            AudioQueueBridge bridge = deck.playlist;
            if (Logger.debug) {
                Log.d("AudioQueueBridge", "next");
            }
            if (!bridge.initialized) {
                return;
            }
            // Next leaves the move to the queue itself and forwards whatever result it returns.
            bridge.dispatchResult(128, bridge.queue.next(false));
        } else if (id == R.id.play_pause) {
            deck.togglePlayPause();
        } else if (id == R.id.play_rotate) {
            // Tapping the disc acts only when ViewUtils allows the click and this deck holds no
            // valid item; it then hands a LibraryLaunchTask for this deck's index to
            // AppUtils.showInterstitialAd.
            if (ViewUtils.isClickAllowed() && !AppUtils.isValidItem(PlayerManager.getInstance().getTrack(shown ? 0 : 1).getCurrentItem())) {
                AppUtils.showInterstitialAd(activity, new LibraryLaunchTask(this, shown ? 0 : 1));
            }
        }
    }

    /**
     * The side argument is not consulted; each frame's FFT data goes straight to the disc.
     */
    @Override
    public void onSpectrum(int side, float[] fftData) {
        rotateAlbum.setVisualizerData(fftData);
    }
}
