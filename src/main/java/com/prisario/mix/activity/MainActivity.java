/*
 * Runs the two-deck mixing screen. It binds the left and right panels to PlayerManager tracks 0
 * and 1, and it registers itself as a listener on each player, effect manager, loop, cue model,
 * waveform manager and visualizer. Player and effect callbacks arrive through methods such as
 * updatePlaying, updateProgress, onLoopStateChanged and onSpectrum, which route each one to the
 * matching deck or mixer by identity or index. Recording is started from the record button once
 * the audio permission is granted, and the recorder's callbacks update the record icon and timer.
 * initView must run before the lifecycle and click methods, because they use the fields it sets,
 * and onDestroy removes the registrations again.
 */
package com.prisario.mix.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.mix.HeadsetPlugController;

import app.platform.TimeFormatter;
import app.platform.ToastUtils;
import app.platform.dialog.AlertDialogUtil;
import app.lib.util.permission.PermissionDialog;
import app.lib.util.permission.PermissionRequest;
import app.lib.util.permission.helper.PermissionHelper;
import app.audio.effects.VisualizerEffect;
import app.ringtone.event.ProgressEvent;
import app.model.ShowGuideEvent;
import app.player.EffectManager;
import app.player.MusicPlayer;
import app.player.PlayerManager;
import app.dj.model.CueItem;
import app.dj.model.LoopPlayback;
import app.dj.model.LoopState;
import app.dj.model.SpeedSelectionModel;
import app.audio.player.PlayerEvent;
import app.dj.recorder.AbstractRecorder;
import app.dj.recorder.EncodingRecorder;
import app.dj.recorder.InternalAudioRecorder;
import app.dj.engine.WaveformCallback;
import app.dj.engine.WaveformDisplay;
import app.dj.engine.WaveformHolder;
import app.dj.engine.WaveformManager;
import app.util2.SettingsPreferences;
import app.mix.listener.MainWaveformTask;
import app.main.loop.AnchorPositionTask;
import app.main.loop.AttachedViewHolder;
import app.main.loop.DeckControls;
import app.main.loop.DeckPanel;
import app.main.loop.EqualizerPage;
import app.main.loop.GuideOverlay;
import app.main.loop.ButtonsAlignTask;
import app.main.loop.MixerPanel;
import app.main.loop.PopupHolder;
import app.main.loop.PopupTextPanel;
import app.task.TaskQueue;
import app.util.AppUtils;

import java.util.List;

import mix.music.djing.remix.song.R;

public class MainActivity extends BaseDJMusicActivity implements View.OnClickListener, WaveformDisplay, PlayerEvent,
		AbstractRecorder.RecordListener, LoopPlayback.LoopStateListener, SpeedSelectionModel.SelectionListener,
		EffectManager.EffectListener, VisualizerEffect.Listener {

	/**
	 * Checked before every startRecording call and requested from the record button.
	 */
	public static final String[] RECORD_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

	/**
	 * Views and panels built in initView; in each left/right pair, left serves deck 0 and right
	 * serves deck 1.
	 */
	public PopupHolder panelLayout;
	public GuideOverlay beatPanel;
	public EqualizerPage effectsPanel;
	public ImageView recordIcon;
	public TextView recordTime;
	public MixerPanel leftMixer;
	public MixerPanel rightMixer;
	public DeckPanel leftDeck;
	public DeckPanel rightDeck;

	/**
	 * Engine objects taken from PlayerManager tracks 0 and 1; the update methods compare incoming
	 * objects against these by identity to pick a deck.
	 */
	public MusicPlayer leftPlayer;
	public MusicPlayer rightPlayer;
	public EffectManager leftEffects;
	public EffectManager rightEffects;
	public LoopPlayback leftLoop;
	public LoopPlayback rightLoop;
	/**
	 * Holds each player's sleepTimer object; its selection callbacks deliver the cue list and
	 * selected cue for a deck.
	 */
	public SpeedSelectionModel leftSpeed;
	public SpeedSelectionModel rightSpeed;
	public WaveformCallback leftWaveform;
	public WaveformCallback rightWaveform;
	public VisualizerEffect leftVisualizer;
	public VisualizerEffect rightVisualizer;

	@Override
	public int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	public boolean isLandscapeRequested() {
		return true;
	}

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		// Only on a fresh start, not when rebuilt from saved state, both tracks are moved on with
		// playNext.
		if (savedInstanceState == null) {
			PlayerManager m = PlayerManager.getInstance();
			m.tracks[0].playNext();
			m.tracks[1].playNext();
		}
		ViewGroup container = view.findViewById(R.id.main_container);
		container.findViewById(R.id.menu_back).setOnClickListener(this);
		this.effectsPanel = new EqualizerPage(this, container);
		this.beatPanel = new GuideOverlay(this, container);
		this.panelLayout = new PopupHolder(this, container);

		View layout = view.findViewById(R.id.activity_main_middle_layout);
		View button = layout.findViewById(R.id.activity_main_middle_layout_button);
		View record = button.findViewById(R.id.record_button_layout);
		record.setOnClickListener(this);
		this.recordIcon = record.findViewById(R.id.record_icon);
		this.recordTime = record.findViewById(R.id.record_time);
		this.leftMixer = new MixerPanel(this, layout, true, effectsPanel);
		this.rightMixer = new MixerPanel(this, layout, false, effectsPanel);
		this.leftDeck = new DeckPanel(this, container, true);
		this.rightDeck = new DeckPanel(this, container, false);

		this.leftPlayer = PlayerManager.getInstance().getTrack(0);
		this.rightPlayer = PlayerManager.getInstance().getTrack(1);
		// Its receiver pauses the decks when the headset is unplugged (if key_bluetooth_auto_stop is set).
		HeadsetPlugController.getInstance();
		// The contains checks keep this activity in each listener list at most once if initView
		// runs again on the same instance.
		if (!leftPlayer.listeners.list.contains(this)) {
			leftPlayer.listeners.list.add(this);
		}
		if (!rightPlayer.listeners.list.contains(this)) {
			rightPlayer.listeners.list.add(this);
		}
		this.leftEffects = leftPlayer.effectManager;
		this.rightEffects = rightPlayer.effectManager;
		if (!leftEffects.listeners.list.contains(this)) {
			leftEffects.listeners.list.add(this);
		}
		if (!rightEffects.listeners.list.contains(this)) {
			rightEffects.listeners.list.add(this);
		}
		this.leftLoop = leftPlayer.loopPlayback;
		this.rightLoop = rightPlayer.loopPlayback;
		if (!leftLoop.listeners.list.contains(this)) {
			leftLoop.listeners.list.add(this);
		}
		if (!rightLoop.listeners.list.contains(this)) {
			rightLoop.listeners.list.add(this);
		}
		this.leftSpeed = leftPlayer.sleepTimer;
		this.rightSpeed = rightPlayer.sleepTimer;
		if (!leftSpeed.listeners.contains(this)) {
			leftSpeed.listeners.add(this);
		}
		if (!rightSpeed.listeners.contains(this)) {
			rightSpeed.listeners.add(this);
		}
		MusicPlayer[] ws = PlayerManager.getInstance().tracks;
		// With two tracks, indices 0 and 1 pick tracks[0] and tracks[1]; the modulo keeps the
		// index inside the array.
		this.leftWaveform = ws[(0) % ws.length].gainController;
		this.rightWaveform = ws[(1) % ws.length].gainController;
		((WaveformManager) this.leftWaveform).display = this;
		((WaveformManager) this.rightWaveform).display = this;
		this.leftVisualizer = (VisualizerEffect) leftEffects.getEffect(13);
		this.rightVisualizer = (VisualizerEffect) rightEffects.getEffect(13);
		if (!leftVisualizer.listeners.list.contains(this)) {
			leftVisualizer.listeners.list.add(this);
		}
		if (!rightVisualizer.listeners.list.contains(this)) {
			rightVisualizer.listeners.list.add(this);
		}
		// Replays the current state of both decks through the same methods the listeners call, so
		// the views match a session that is already running.
		updateSampleState(((WaveformManager) leftWaveform).holder);
		updateSampleState(((WaveformManager) rightWaveform).holder);
		loadAudioSample(leftPlayer, leftPlayer.getCurrentItem());
		loadAudioSample(rightPlayer, rightPlayer.getCurrentItem());
		updatePlaying(leftPlayer, leftPlayer.isPlaying());
		updatePlaying(rightPlayer, rightPlayer.isPlaying());
		updateProgress(leftPlayer, leftPlayer.getDuration(), leftPlayer.getPosition2());
		updateProgress(rightPlayer, rightPlayer.getDuration(), rightPlayer.getPosition2());
		updateTempo(leftEffects, leftEffects.computeEffectFlags());
		updateTempo(rightEffects, rightEffects.computeEffectFlags());
		onLoopStateChanged(leftPlayer.playerId, leftLoop.loopState);
		onLoopStateChanged(rightPlayer.playerId, rightLoop.loopState);
		onSelectionChanged(leftSpeed, leftSpeed.items, leftSpeed.defaultItem);
		onSelectionChanged(rightSpeed, rightSpeed.items, rightSpeed.defaultItem);
		// The recorder outlives this screen, so its elapsed time and paused state are copied onto
		// the record button here.
		AbstractRecorder recorder = PlayerManager.getInstance().getCurrent();
		if (!recorder.listeners.contains(this)) {
			recorder.listeners.add(this);
		}
		if (recorder.isRecording()) {
			int time = recorder.elapsedMillis;
			recordTime.setText(TimeFormatter.format(time));
		}
		boolean paused = recorder.isPaused();
		recordIcon.setSelected(paused);
		if (savedInstanceState == null) {
			SharedPreferences p = SettingsPreferences.getInstance().getPreferences();
			// The guide is shown once: if the preferences are null or show_guide is false, the
			// flag is first saved as true and then the guide opens, so later fresh starts skip it.
			if (p != null ? !p.getBoolean("show_guide", false) : !false) {
				SettingsPreferences.getInstance().putBoolean("show_guide", true);
				showGuide(true);
			}
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// 12306 is the request code the record button passes to requestPermissions; the permission
		// is checked again before the recording folder "Output" is used.
		if (requestCode == 12306) {
			if (ToastUtils.hasPermissions(this, RECORD_PERMISSIONS)) {
				PlayerManager.getInstance().startRecording(this, "Output", this);
			} else {
				onPermissionsDenied(requestCode, perms);
			}
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (requestCode == 12306) {
			// Only fields that are still empty get the library defaults; the message is set first,
			// so the storage fallback applies only if that string resolves empty.
			AlertDialogUtil.AlertDialogBuilder bdr = AppUtils.buildImageConfig(this);
			bdr.message = getString(R.string.permissions_record_again);
			if (TextUtils.isEmpty(bdr.title)) {
				bdr.title = getString(com.prisario.audio.R.string.permission_title);
			}
			if (TextUtils.isEmpty(bdr.message)) {
				bdr.message = getString(com.prisario.audio.R.string.permission_storage_ask_again);
			}
			if (TextUtils.isEmpty(bdr.positiveText)) {
				bdr.positiveText = getString(com.prisario.audio.R.string.permission_open);
			}
			if (TextUtils.isEmpty(bdr.negativeText)) {
				bdr.negativeText = getString(android.R.string.cancel);
			}
			bdr.cancelable = false;
			bdr.canceledOnTouchOutside = false;
			// This branch only runs for 12306, so the dialog always gets 12306; the 16061 fallback
			// applies only to codes of zero or below.
			new PermissionDialog(this, bdr, requestCode > 0 ? requestCode : 16061, 0, null).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Each press closes one layer: fragments first, then the guide, then the effects page,
		// then a paused recording; only when none applies are the players reset and the screen
		// left.
		if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
			super.onBackPressed();
		} else if (beatPanel.isAttached()) {
			beatPanel.attachView(false, false);
		} else if (effectsPanel.isAttached()) {
			effectsPanel.attachView(false, false);
		} else if (PlayerManager.getInstance().getCurrent().isPaused()) {
			((EncodingRecorder) PlayerManager.getInstance().getCurrent()).finishRecording(false);
		} else {
			PlayerManager.getInstance().reset();
			super.onBackPressed();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AbstractRecorder recorder = PlayerManager.getInstance().getCurrent();
		// The recorder gets the first chance at the result; if it consumes it, the permission
		// branch below is skipped.
		if (recorder instanceof InternalAudioRecorder && ((InternalAudioRecorder) recorder)
				.handleProjectionResult(this, requestCode, resultCode, data)) {
			return;
		}
		// Handles a return for request code 12306 by checking the permission again and starting
		// the recording if it is now granted.
		if (requestCode == 12306) {
			if (ToastUtils.hasPermissions(this, RECORD_PERMISSIONS)) {
				PlayerManager.getInstance().startRecording(this, "Output", this);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The visualizers are switched on while the screen is started and off in onStop, before
		// the superclass call.
		leftVisualizer.setEnabled(true);
		rightVisualizer.setEnabled(true);
	}

	@Override
	public void onStop() {
		leftVisualizer.setEnabled(false);
		rightVisualizer.setEnabled(false);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		PlayerManager m = PlayerManager.getInstance();
		for (int i = 0; i < m.tracks.length; i++) {
			// Each track whose PlayerManager flag is set has its engine started, and the flag is
			// cleared so that start happens once per flag.
			if (m.flags[i]) {
				m.tracks[i].engine.start();
				m.flags[i] = false;
			}
		}
	}

	@Override
	public void onDestroy() {
		// leftPlayer is null only if initView never ran, and then the listener removals are
		// skipped; the recorder listener is removed in every case.
		if (leftPlayer != null) {
			leftMixer.unregisterListener();
			rightMixer.unregisterListener();
			leftDeck.release();
			rightDeck.release();
			leftPlayer.listeners.list.remove(this);
			rightPlayer.listeners.list.remove(this);
			leftEffects.listeners.list.remove(this);
			rightEffects.listeners.list.remove(this);
			leftLoop.listeners.list.remove(this);
			rightLoop.listeners.list.remove(this);
			leftSpeed.listeners.remove(this);
			rightSpeed.listeners.remove(this);
			((WaveformManager) leftWaveform).display = null;
			((WaveformManager) rightWaveform).display = null;
			leftVisualizer.listeners.list.remove(this);
			rightVisualizer.listeners.list.remove(this);
		}
		PlayerManager.getInstance().getCurrent().listeners.remove(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.menu_back) {
			onBackPressed();
		} else if (vid == R.id.record_button_layout) {
			AbstractRecorder recorder = PlayerManager.getInstance().getCurrent();
			// A running recording is finished; otherwise a new one needs at least one active deck,
			// or a toast is shown instead.
			if (recorder.isRecording()) {
				((EncodingRecorder) recorder).finishRecording(false);
			} else {
				if (leftPlayer.isActive() || rightPlayer.isActive()) {
					if (ToastUtils.hasPermissions(this, RECORD_PERMISSIONS)) {
						PlayerManager.getInstance().startRecording(this, "Output", this);
					} else {
						AlertDialogUtil.AlertDialogBuilder bdr = AppUtils.buildImageConfig(this);
						bdr.message = getString(R.string.permissions_record_ask);
						PermissionHelper holder = PermissionHelper.of(this);
						// These defaults are applied only when a field is null; the request uses
						// code 12306, and onPermissionsGranted and onPermissionsDenied act on that
						// code.
						if (bdr.title == null) {
							bdr.title = holder.getContext().getString(com.prisario.audio.R.string.permission_title);
						}
						if (bdr.message == null) {
							bdr.message = holder.getContext().getString(com.prisario.audio.R.string.permission_storage_ask);
						}
						if (bdr.positiveText == null) {
							bdr.positiveText = holder.getContext().getString(android.R.string.ok);
						}
						if (bdr.negativeText == null) {
							bdr.negativeText = holder.getContext().getString(android.R.string.cancel);
						}
						bdr.cancelable = false;
						bdr.canceledOnTouchOutside = false;
						ToastUtils.requestPermissions(new PermissionRequest(holder, RECORD_PERMISSIONS, 12306, bdr, null));
					}
				} else {
					ToastUtils.showToast(this, 0, getResources().getString(R.string.record_prepare_tips));
				}
			}
		}
	}

	/**
	 * Both deck control panels are attached first, then the guide overlay, whose button alignment
	 * is posted so it runs after the overlay's view is attached; demo is true on first run and
	 * false from ShowGuideEvent.
	 */
	public void showGuide(boolean demo) {
		if (!leftDeck.controlPanel.isAttached()) {
			leftDeck.controlPanel.attachView(true, true);
		}
		if (!rightDeck.controlPanel.isAttached()) {
			rightDeck.controlPanel.attachView(true, true);
		}
		if (!beatPanel.isAttached()) {
			GuideOverlay overlay = beatPanel;
			overlay.pendingShow = demo;
			overlay.attachView(true, false);
			overlay.childView.post(new ButtonsAlignTask(overlay));
		}
	}

	/**
	 * The popup key is the view id, or, for the pitch seekbar, an Integer tag stored under its own
	 * id; panels are created lazily and cached in holder.panels under that key.
	 */
	public void showPopupText(View v) {
		PopupHolder holder = panelLayout;
		int id = v.getId();
		// the pitch seekbar may carry the id of the popup it belongs to in its tag
		if (v.getId() == R.id.seekbar_pitch) {
			Object tag = v.getTag(R.id.seekbar_pitch);
			if (tag instanceof Integer) {
				id = (Integer) tag;
			}
		}
		PopupTextPanel panel = holder.panels.get(id);
		if (panel == null) {
			panel = new PopupTextPanel(holder.activity, holder.parent);
			holder.panels.put(id, panel);
		}
		panel.attachView(true, false);
		// INVISIBLE rather than GONE keeps the panel in layout so AnchorPositionTask can measure
		// and position it before it is shown.
		panel.childView.setVisibility(View.INVISIBLE);
		v.post(new AnchorPositionTask(panel, v));
	}

	/**
	 * Uses the same key rule as showPopupText and does nothing if no panel was ever created for
	 * that key.
	 */
	public void dismissPopupText(View v) {
		PopupHolder holder = panelLayout;
		int id = v.getId();
		if (v.getId() == R.id.seekbar_pitch) {
			Object tag = v.getTag(R.id.seekbar_pitch);
			if (tag instanceof Integer) {
				id = (Integer) tag;
			}
		}
		AttachedViewHolder panel = holder.panels.get(id);
		if (panel != null) {
			panel.attachView(false, false);
		}
	}

	/**
	 * Changes the text only on a panel that showPopupText has already created; otherwise the text
	 * is dropped.
	 */
	public void setPopupText(View v, String txt) {
		PopupHolder holder = panelLayout;
		int id = v.getId();
		if (v.getId() == R.id.seekbar_pitch) {
			Object tag = v.getTag(R.id.seekbar_pitch);
			if (tag instanceof Integer) {
				id = (Integer) tag;
			}
		}
		PopupTextPanel panel = holder.panels.get(id);
		if (panel != null) {
			panel.popupText.setText(txt);
		}
	}

	/**
	 * Players other than the two decks' players are ignored; the waveform, play button and
	 * spinning album all follow the same playing flag.
	 */
	public void updatePlaying(MusicPlayer player, boolean playing) {
		DeckPanel deck;
		if (player == leftPlayer) {
			deck = leftDeck;
		} else if (player == rightPlayer) {
			deck = rightDeck;
		} else {
			return;
		}
		deck.waveView.setPlaying(playing);
		DeckControls controls = deck.controlPanel;
		controls.playPauseButton.setSelected(playing);
		controls.rotateAlbum.setRotateEnable(playing);
	}

	public void updateProgress(MusicPlayer player, int duration, int position) {
		DeckPanel deck;
		if (player == leftPlayer) {
			deck = leftDeck;
		} else if (player == rightPlayer) {
			deck = rightDeck;
		} else {
			return;
		}
		deck.updateTime(player, duration, position);
	}

	public void updateTempo(EffectManager effect, int flags) {
		DeckPanel deck;
		if (effect == leftEffects) {
			deck = leftDeck;
		} else if (effect == rightEffects) {
			deck = rightDeck;
		} else {
			return;
		}
		deck.updateFxState(flags);
	}

	/**
	 * The deck is chosen by the holder's sampleCount: 0 picks the left deck, 1 picks the right
	 * deck, and any other value is ignored.
	 */
	public void updateSampleState(WaveformHolder pending) {
		DeckPanel deck;
		int id = pending.sampleCount;
		if (id == 0) {
			deck = leftDeck;
		} else if (id == 1) {
			deck = rightDeck;
		} else {
			return;
		}
		deck.updateWaveform(pending);
	}

	@Override
	public void onLoopStateChanged(int id, LoopState state) {
		DeckPanel deck;
		if (id == 0) {
			deck = leftDeck;
		} else if (id == 1) {
			deck = rightDeck;
		} else {
			return;
		}
		deck.updateLoopState(state);
	}

	/**
	 * The mixer and album update at once, while waveform loading goes through executeTask and then
	 * posts MainWaveformTask to the UI thread through recordIcon.
	 */
	public void loadAudioSample(MusicPlayer player, AudioItem audioItem) {
		TaskQueue.NamedTask task;
		if (player == leftPlayer) {
			leftMixer.hideAddMusicShine(audioItem);
			leftDeck.updateAlbum(audioItem);
			task = new TaskQueue.NamedTask("loadAudioSample-0") {
				@Override
				public void run() {
					recordIcon.post(new MainWaveformTask(MainActivity.this, player.playerId, audioItem));
				}
			};
		} else if (player == rightPlayer) {
			rightMixer.hideAddMusicShine(audioItem);
			rightDeck.updateAlbum(audioItem);
			task = new TaskQueue.NamedTask("loadAudioSample-1") {
				@Override
				public void run() {
					recordIcon.post(new MainWaveformTask(MainActivity.this, player.playerId, audioItem));
				}
			};
		} else {
			return;
		}
		executeTask(task, true);
	}

	@Override
	public void onSelectionChanged(SpeedSelectionModel leftplayer, List<CueItem> pad, CueItem right) {
		DeckPanel deck;
		if (leftplayer == leftSpeed) {
			deck = leftDeck;
		} else if (leftplayer == rightSpeed) {
			deck = rightDeck;
		} else {
			return;
		}
		deck.setCuePoints(pad, right);
	}

	@Override
	public void onEvent(Object event) {
		if (event instanceof ShowGuideEvent) {
			executeTask(new TaskQueue.NamedTask("showGuide") {
				@Override
				public void run() {
					showGuide(false);
				}
			}, true);
			return;
		} else if (event instanceof ProgressEvent) {
			updateProgress(leftPlayer, leftPlayer.getDuration(), leftPlayer.getPosition2());
			updateProgress(rightPlayer, rightPlayer.getDuration(), rightPlayer.getPosition2());
		}
		super.onEvent(event);
		leftDeck.updateTitle(event);
		rightDeck.updateTitle(event);
	}

	@Override
	public void onRecordStarted() {
		// The timer starts at 00 time; onProgress then shows the elapsed value passed in.
		recordTime.setText(TimeFormatter.format(0L));
	}

	@Override
	public void onProgress(int dur) {
		recordTime.setText(TimeFormatter.format(dur));
	}

	@Override
	public void onRecordFinished(String outDir, int elapsed) {
		// A finished recording clears the paused look and puts the rec_en label back in place of
		// the timer.
		recordIcon.setSelected(false);
		recordTime.setText(R.string.rec_en);
	}

	@Override
	public void onPausedChanged(boolean paused) {
		recordIcon.setSelected(paused);
	}

	@Override
	public void onSpectrum(int channelIndex, float[] magnitudes) {
		// Channel 0 feeds the left mixer, and every other index feeds the right one.
		if (channelIndex == 0) {
			leftMixer.updateVisualizer(magnitudes);
		} else {
			rightMixer.updateVisualizer(magnitudes);
		}
	}
}
