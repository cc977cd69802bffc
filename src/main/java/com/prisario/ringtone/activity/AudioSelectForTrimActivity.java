/*
 * Lists every audio on the device so one can be picked as a trim source, returning the tapped item
 * to the caller as the "audio" extra with RESULT_OK. loadData fetches all audios and finds the one
 * whose id matches the "audioId" extra. onDataLoaded gives both to the adapter, which filters
 * titles by a lowercased keyword, records where the preselected item sits and scrolls there. A
 * ViewSwitcher in the toolbar flips between the default title and a search field whose text drives
 * the filter and the empty-state view.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.mix.view.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import ui.skin.SkinApplier;
import app.audio.data.AudioDaoFactory;
import app.core.ringtone.ui.empty.EmptyViewHelper;
import privacy.ViewUtils;
import app.platform.ObjectUtils;
import app.platform.StatusBarUtils;
import app.platform.TimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mix.music.djing.remix.song.R;

public class AudioSelectForTrimActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    public ViewSwitcher switcher;
    public EditText searchEdit;
    public AudioAdapter adapter;
    public LinearLayoutManager layoutManager;
    public EmptyViewHelper emptyView;
    /**
     * Stays -1 when the intent has no "audioId" extra, and no audio matches then unless one really
     * has id -1.
     */
    public int selectedAudioId = -1;

    @Override
    public boolean onReadArguments(Bundle bundle) {
        Intent intent = getIntent();
        if (intent != null) {
            selectedAudioId = intent.getIntExtra("audioId", -1);
        }

        return super.onReadArguments(bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_select_for_trim;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarPadding(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View titleLayout = toolbar.findViewById(R.id.title_layout);
        switcher = titleLayout.findViewById(R.id.selected_switcher_view);
        titleLayout.findViewById(R.id.select_default_search).setOnClickListener(this);
        titleLayout.findViewById(R.id.search_close_btn).setOnClickListener(this);
        searchEdit = titleLayout.findViewById(R.id.search_src_text);
        searchEdit.addTextChangedListener(this);
        ViewUtils.limitLength(searchEdit, 120);

        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(AudioSelectForTrimActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AudioAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyView.emptyIconVisible = false;
        emptyView.emptyText = getString(R.string.search_null);

        // Starts the first load of the audio list.
        refreshData();
    }

    @Override
    public Object loadData(Object loadTag) {
        List<Audio> audioList = AudioDaoFactory.getDao().getAllAudios();
        Audio selectedAudio = null;
        // Linear scan that stops at the first audio with a matching id, and leaves selectedAudio
        // null if none matches.
        for (Audio audio : audioList) {
            if (audio.id == selectedAudioId) {
                selectedAudio = audio;
                break;
            }
        }
        return new AudioPair(audioList, selectedAudio);
    }

    @Override
    public void onDataLoaded(Object loadTag, Object data) {
        AudioPair pair = (AudioPair) data;
        adapter.audioList = pair.audios;
        adapter.selectedAudio = pair.selected;
        // Reapplies the current keyword, so a reload keeps search results. On the first load the
        // keyword is null, and filter turns it into "", which matches everything.
        adapter.filter(adapter.keyword);
        // The preselected item is scrolled to the top only while it is in the filtered list.
        if (adapter.selectedPosition != -1) {
            layoutManager.scrollToPositionWithOffset(adapter.selectedPosition, 0);
        }
        updateEmptyView();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Lowercased because filter compares against lowercased titles.
        String query = ObjectUtils.isEmpty(s) ? "" : s.toString();
        adapter.filter(query.toLowerCase(Locale.ROOT));
        updateEmptyView();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_close_btn) {
            // With an empty field, close hides the keyboard and switches back to the default
            // title, but only if the search view is current. Otherwise close just clears the text.
            if (TextUtils.isEmpty(ViewUtils.getText(searchEdit, false))) {
                ViewUtils.hideKeyboard(searchEdit, this);
                if (R.id.selected_search_view == switcher.getCurrentView().getId()) {
                    switcher.showPrevious();
                }
            } else {
                searchEdit.setText("");
            }
        } else if (id == R.id.select_default_search) {
            // The check stops a second tap from advancing the switcher past the search view.
            if (R.id.selected_default_view == switcher.getCurrentView().getId()) {
                switcher.showNext();
                searchEdit.requestFocus();
                ViewUtils.showKeyboard(searchEdit, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewUtils.hideKeyboard(searchEdit, this);
    }

    public final void updateEmptyView() {
        if (adapter != null) {
            if (adapter.getItemCount() == 0) {
                emptyView.showEmpty();
            } else {
                emptyView.hideEmpty();
            }
        }
    }

    /**
     * audioList holds every loaded audio, and filteredList is the subset the list shows, rebuilt
     * on every filter call.
     */
    public class AudioAdapter extends RecyclerView.Adapter<AudioHolder> {
        public List<Audio> audioList;
        public List<Audio> filteredList;
        /**
         * Index of the preselected audio within filteredList, or -1 when there is none or it is
         * filtered out.
         */
        public int selectedPosition = -1;
        public Audio selectedAudio;
        public String keyword;
        public LayoutInflater inflater;
        public int themeColor;

        public AudioAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.filteredList = new ArrayList<>();
            themeColor = SkinApplier.getInstance().getStyle().getHighlightColor();
        }

        public void filter(String keyword) {
            if (keyword == null) {
                keyword = "";
            }
            this.keyword = keyword;
            filteredList.clear();
            if (audioList != null) {
                for (Audio audio : audioList) {
                    // Substring match on the lowercased title, so an empty keyword keeps every
                    // audio.
                    if (audio.title.toLowerCase(Locale.ROOT).contains(keyword)) {
                        filteredList.add(audio);
                    }
                }
            }
            // Uses List.indexOf on the filtered list. Searching text the preselected title lacks
            // therefore gives -1, and no row is highlighted.
            selectedPosition = selectedAudio != null ? filteredList.indexOf(selectedAudio) : -1;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(AudioHolder holder, int position) {
            SkinApplier.getInstance().apply(holder.itemView);
            Audio audio = this.filteredList.get(position);
            String keyword = this.keyword;
            int themeColor = this.themeColor;
            boolean isSelected = this.selectedPosition == position;
            holder.audio = audio;
            // The matched keyword is highlighted in the theme color within the display name.
            holder.titleView.setText(ViewUtils.highlightKeyword(audio.getDisplayName(), keyword, themeColor));
            holder.durationView.setText(TimeFormatter.formatDuration(audio.duration));
            // Both colors are set on every bind because holders are recycled, so the selected row
            // gets the theme color and every other row white.
            holder.titleView.setTextColor(isSelected ? adapter.themeColor : Color.WHITE);
            holder.durationView.setTextColor(isSelected ? adapter.themeColor : Color.WHITE);
        }

        @Override
        public int getItemCount() {
            return ViewUtils.size(filteredList);
        }

        @Override
        public AudioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AudioHolder(inflater.inflate(R.layout.activity_audio_select_for_trim_item, parent, false));
        }
    }

    public class AudioHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView, durationView;
        public Audio audio;

        public AudioHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            durationView = itemView.findViewById(R.id.item_duration);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Returns the audio bound to this row to the caller and closes the screen.
            Intent i = new Intent();
            i.putExtra("audio", audio);
            setResult(RESULT_OK, i);
            AndroidUtil.end(AudioSelectForTrimActivity.this);
        }
    }

    /**
     * Carries the whole list and the preselected audio from loadData to onDataLoaded as one
     * object.
     */
    public static class AudioPair {
        public List<Audio> audios;
        public Audio selected;

        public AudioPair(List<Audio> audios, Audio selected) {
            this.audios = audios;
            this.selected = selected;
        }
    }
}
