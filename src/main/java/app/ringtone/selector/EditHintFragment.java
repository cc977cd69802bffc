package app.ringtone.selector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mix.music.djing.remix.song.R;

/**
 * The trim editor's hints over the whole screen, shown once on first use. Its button (or back)
 * takes it away.
 */
public class EditHintFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_hint, container, false);
        view.findViewById(R.id.guide_got_it).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return view;
    }
}
