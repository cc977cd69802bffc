/*
 * Loads the waveform of one audio item into the left or right deck. The sample duration is read in
 * milliseconds from the left deck's wave view, and the deck's progress view supplies the sample
 * limit.
 */
package app.mix.listener;

import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.data.AudioItem;

import app.dj.engine.WaveformCallback;
import app.dj.engine.WaveformManager;
import app.main.loop.DeckPanel;

public class MainWaveformTask implements Runnable {
    public final MainActivity activity;
    public final int channel;
    public final AudioItem item;

    @Override
    public void run() {
        // Converts milliseconds to seconds, e.g. 50 becomes 0.05. Both channels use the left
        // deck's value.
        float durationPerSample = (float) this.activity.leftDeck.waveView.getDurationPerSample() / 1000.0F;
        WaveformCallback waveformCallback;
        AudioItem audioItem;
        DeckPanel deckPanel;
        int maxSampleCount;
        // Channel 0 picks the left deck and its waveform source. Any other value picks the right
        // deck.
        if (this.channel == 0) {
            waveformCallback = this.activity.leftWaveform;
            audioItem = this.item;
            deckPanel = this.activity.leftDeck;
        } else {
            waveformCallback = this.activity.rightWaveform;
            audioItem = this.item;
            deckPanel = this.activity.rightDeck;
        }

        // The sample limit comes from the chosen deck, so each side can cap its own waveform
        // length.
        maxSampleCount = deckPanel.waveProgress.getMaxSampleCount();
        ((WaveformManager) waveformCallback).loadWaveform(audioItem, durationPerSample, maxSampleCount);
    }

    public MainWaveformTask(MainActivity mainActivity, int i, AudioItem audioItem) {
        this.activity = mainActivity;
        this.channel = i;
        this.item = audioItem;
    }
}
