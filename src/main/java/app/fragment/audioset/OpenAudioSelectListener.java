/*
 * On click, opens the audio item picker for the list page's audio set and passes along whether the
 * activity requests landscape.
 */
package app.fragment.audioset;

import android.view.View;

import com.prisario.base.activity.BActivity;
import com.prisario.mix.activity.ActivityAudioItemSelect;
import com.prisario.mix.base.BaseDJMusicActivity;

public final class OpenAudioSelectListener implements View.OnClickListener {
  public final AudioListFragment page;

  public OpenAudioSelectListener(AudioListFragment page) {
    this.page = page;
  }

  @Override public final void onClick(View v) {
    AudioListFragment fragment = page;
    // The activity is cast to BaseDJMusicActivity, so any other activity type makes this click
    // throw ClassCastException.
    BActivity activity = fragment.activity;
    ActivityAudioItemSelect.start(activity, fragment.audioSet,
        ((BaseDJMusicActivity) activity).isLandscapeRequested());
  }
}
