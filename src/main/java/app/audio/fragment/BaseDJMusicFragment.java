/*
 * Subscribes each DJ music fragment to the shared AudioDataManager listener list for as long as
 * its view exists. It also gives empty defaults for the music event callbacks and a null playback
 * controller, which subclasses can override.
 */
package app.audio.fragment;

import android.os.Bundle;
import android.view.View;

import app.playlist.AudioDataManager;
import app.audio.data.MusicEventListener;
import app.main.loop.ReflectiveCall;

import com.prisario.mix.base.BaseDJMusicActivity;

public abstract class BaseDJMusicFragment extends BaseMusicFragment<BaseDJMusicActivity> implements MusicEventListener {

    @Override
    public void onDestroyView() {
        // The fragment is removed before the parent tears the view down, so events stop reaching
        // it first.
        AudioDataManager.getInstance().listeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioDataManager.getInstance().listeners.add(this);
    }

    public ReflectiveCall getPlaybackController() {
        return null;
    }

    @Override
    public void onMusicEvent(Object object) {}

    @Override
    public void onMusicChanged() {}
}
