/*
 * Single-choice dialog for one of two recording settings, picked by the int argument "type". Type
 * 1 lists record sources (microphone, internal audio) and type 2 lists file formats (WAV, MP3).
 * onCreateView reads the current value from SettingsPreferences as the highlighted index, builds
 * the option list and title, and binds a RecyclerView through OptionAdapter. Tapping a row in
 * OptionHolder dismisses the dialog, stores the row position as the new setting and, when the host
 * is a SettingActivity, calls its updateRecordTips.
 */
package app.library.action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.SettingActivity;

import app.audio.fragment.ThemedDialogFragment;
import app.util2.SettingsPreferences;
import privacy.ViewUtils;
import ui.skin.SkinManager;
import ui.skin.SkinStyle;

import java.util.ArrayList;
import java.util.List;

import mix.music.djing.remix.song.R;

/**
 * 录音模式设置弹窗
 */

public class RecordOptionDialog extends ThemedDialogFragment {

    public RecyclerView recyclerView;
    public OptionAdapter adapter;
    /**
     * Stays 2 only when there are no arguments. A bundle without the key yields 0, which gives an
     * empty list and a hidden title.
     */
    public int type = 2;
    /**
     * Row index drawn in the highlight color; -1 matches no row.
     */
    public int selectedIndex = -1;
    public List<Option> options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        // Stored settings are used directly as list positions, so a saved format of 1 highlights
        // the second row, MP3.
        selectedIndex = type == 1 ? SettingsPreferences.getInstance().getRecordType() : (type == 2 ? SettingsPreferences.getInstance().getRecordFormat() : -1);
        List<Option> list = new ArrayList<>();
        if (type == 1) {
            list.add(new Option(R.string.microphone, null));
            list.add(new Option(R.string.internal_audio, null));
        } else if (type == 2) {
            list.add(new Option(R.string.pref_recording_format_wav, null));
            list.add(new Option(R.string.pref_recording_format_mp3, null));
        }
        // Any type other than 1 or 2 leaves this list empty.
        options = list;
        View rootView = inflater.inflate(R.layout.dialog_common_list, container, false);
        TextView titleView = rootView.findViewById(com.prisario.audio.R.id.title);
        String title = null;
        if (type == 1) {
            title = getString(R.string.pref_record_type);
        } else if (type == 2) {
            title = getString(R.string.pref_recording_format);
        }
        // With no title for an unknown type, the title view is removed from the layout rather than
        // left blank.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        adapter = new OptionAdapter(inflater);
        // getItemId returns the position, so each row's stable id equals its index.
        adapter.setHasStableIds(true);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    public class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set on every bind; the same number is both the saved preference value and the argument
         * to updateRecordTips.
         */
        public int position;
        public TextView titleView;
        public TextView summaryView;

        public OptionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.prisario.audio.R.id.title);
            summaryView = itemView.findViewById(R.id.summary);
            itemView.setOnClickListener(this);
            // Styles the row once at creation with no tag handler; onBindViewHolder styles it
            // again with the dialog as handler.
            SkinManager.getInstance().applyStyleRecursive(itemView, SkinManager.getInstance().getStyle(), null);
        }

        @Override
        public void onClick(View v) {
            // The preference is written after dismiss, using the type and position fields, which
            // remain set.
            dismiss();
            if (type == 1) {
                SettingsPreferences.getInstance().putInt("key_record_type", position);
            } else if (type == 2) {
                SettingsPreferences.getInstance().putInt("key_record_format", position);
            }
            // Any other host activity gets only the stored preference.
            if (activity instanceof SettingActivity) {
                ((SettingActivity) activity).updateRecordTips(type, position);
            }
        }
    }

    public class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public LayoutInflater inflater;
        public int selectedColor;
        public int normalColor;
        public int dimmedColor;

        public OptionAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            SkinStyle skinStyle = SkinManager.getInstance().getStyle();
            selectedColor = skinStyle.getHighlightColor();
            normalColor = skinStyle.getSecondaryTextColor();
            // Secondary text color at alpha 128 of 255, about half opacity, used for the summaries
            // of unselected rows.
            dimmedColor = ColorUtils.setAlphaComponent(skinStyle.getSecondaryTextColor(), 128);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionHolder(inflater.inflate(R.layout.dialog_common_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OptionHolder optionHolder = (OptionHolder) holder;
            // Runs before the color settings below, so the selection colors override whatever the
            // skin applies here.
            SkinManager.getInstance().applyStyleRecursive(optionHolder.itemView, SkinManager.getInstance().getStyle(), RecordOptionDialog.this);
            Option option = options.get(position);
            optionHolder.position = position;
            optionHolder.titleView.setText(option.titleRes);
            // Every option built in this dialog has a null summary, so for them the summary view
            // is hidden.
            if (option.summary != null) {
                optionHolder.summaryView.setVisibility(View.VISIBLE);
                optionHolder.summaryView.setText(option.summary);
            } else {
                optionHolder.summaryView.setVisibility(View.GONE);
            }
            // The selected row shows title and summary in the highlight color; other rows show a
            // normal title over a dimmed summary.
            if (position == selectedIndex) {
                optionHolder.titleView.setTextColor(adapter.selectedColor);
                optionHolder.summaryView.setTextColor(adapter.selectedColor);
            } else {
                optionHolder.titleView.setTextColor(adapter.normalColor);
                optionHolder.summaryView.setTextColor(adapter.dimmedColor);
            }
        }

        @Override
        public int getItemCount() {
            return ViewUtils.sizeOf(options);
        }
    }

    /**
     * One row: a string resource for the title and an optional plain-text summary, where null
     * means none.
     */
    public static class Option {
        public int titleRes;
        public String summary;

        public Option(int titleRes, String summary) {
            this.titleRes = titleRes;
            this.summary = summary;
        }
    }
}
