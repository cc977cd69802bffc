/*
 * Shows a read-only summary of one Audio passed in the arguments under "audio": display name, file
 * extension, formatted size, formatted duration and path, each in its own label/value row filled
 * by bindRow. The OK button is the only control, and it closes the dialog.
 */
package app.audio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.ringtone.entity.Audio;

import app.ringtone.dialog.ThemedDialogFragment;
import privacy.ViewUtils;
import app.platform.FileUtils;
import app.platform.TimeFormatter;

import mix.music.djing.remix.song.R;

public class AudioDetailsDialog extends ThemedDialogFragment implements View.OnClickListener {
    public Audio audio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            audio = args.getParcelable("audio");
        }
        // With no arguments or no stored audio, an empty Audio is used so the getters below still
        // have an object to read.
        if (audio == null) {
            audio = Audio.createEmpty();
        }
        View view = inflater.inflate(R.layout.dialog_details, container, false);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        bindRow(view.findViewById(R.id.item_title), R.string.music_name, audio.getDisplayName());
        bindRow(view.findViewById(R.id.item_format), R.string.music_form, FileUtils.getFileExtension(audio.path, false));
        bindRow(view.findViewById(R.id.item_size), R.string.music_size, ViewUtils.formatFileSize(activity, audio.size));
        bindRow(view.findViewById(R.id.item_time), R.string.music_duration, TimeFormatter.formatDuration(audio.duration));
        bindRow(view.findViewById(R.id.item_path), R.string.music_path, audio.path);
        return view;
    }

    /**
     * Fills one included row layout, which must contain child views with the ids name and content;
     * the label comes from a string resource and the value is set as given.
     */
    public final void bindRow(View rowView, int nameRes, String content) {
        TextView nameView = rowView.findViewById(R.id.name);
        TextView contentView = rowView.findViewById(com.prisario.audio.R.id.content);
        nameView.setText(nameRes);
        contentView.setText(content);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
