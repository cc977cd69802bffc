package app.ringtone.selector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mix.music.djing.remix.song.R;

/**
 * Shown once over the picker: how to listen to an audio before choosing it. Its button (or back)
 * takes it away.
 */
public class PlayGuideFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_guide, container, false);
        view.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return view;
    }
}
