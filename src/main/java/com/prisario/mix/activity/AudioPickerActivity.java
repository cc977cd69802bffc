/*
 * Lets the user browse folders and pick exactly 16 audio files, then returns their paths as the
 * activity result. FileBrowser walks the folder tree, DirectoryItemFactory decides which files and
 * folders it lists, and FileBrowser reports each folder change to onFolderChanged, which refreshes
 * the title, the adapter and the scroll position. A path set is shared by the row holders, the
 * adapter and the save button: holders add and remove paths, the adapter draws the check state
 * from it and save sends it back. The static pickedDirectory lets the next launch reopen the
 * folder the last successful pick came from.
 */
package com.prisario.mix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.view.MusicRecyclerView;

import filter.FolderFilterBase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import mix.music.djing.remix.song.R;

import browser.AudioFileItem;
import browser.BrowserItem;
import browser.FileBrowser;
import browser.DirectoryListener;
import browser.FolderItem;
import concurrent.TaskExecutors;
import app.core.ringtone.ui.empty.EmptyViewHelper;
import theme.ThemeManager;
import privacy.ViewUtils;
import app.platform.ColorUtils;
import app.platform.FileUtils;
import app.platform.ToastUtils;

public class AudioPickerActivity extends BaseDJMusicActivity implements DirectoryListener {
    /**
     * Static, so it outlives each activity instance; it is set only on a successful save and
     * reused at the next launch while its path still exists.
     */
    public static FolderItem pickedDirectory;
    /**
     * Holds absolute file paths, so a file stays selected after leaving and reentering its folder.
     */
    public final HashSet<String> selectedItems = new HashSet<>();
    public MusicRecyclerView recyclerView;
    public ItemAdapter adapter;
    public LinearLayoutManager layoutManager;
    public EmptyViewHelper emptyState;
    public TextView titleView, subtitleView;
    public TextView selectTextView;
    public FileBrowser fileBrowser;

    @Override
    public final boolean isFullScreen() {
        return true;
    }

    @Override
    public final int getPageStyle() {
        return 2;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_audio_picker;
    }

    @Override
    public final void onFolderChanged(FolderItem item, boolean value) {
        // A folder without a parent is the root, which gets the generic title and no path
        // subtitle.
        if (item.parent == null) {
            titleView.setText(R.string.directory);
            subtitleView.setVisibility(View.GONE);
        } else {
            titleView.setText(item.name);
            subtitleView.setText(item.path);
            subtitleView.setVisibility(View.VISIBLE);
        }
        // The adapter shows the folder's own children list rather than a copy of it.
        adapter.items = item.children;
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() > 0) {
            emptyState.hideEmpty();
        } else {
            emptyState.showEmpty();
        }
        // True restores the offset saved by savePosition before a child folder was opened, so
        // going back returns to the same row; otherwise the list starts at the top.
        if (value) {
            layoutManager.scrollToPositionWithOffset(fileBrowser.currentFolder.scrollPosition, fileBrowser.currentFolder.scrollOffset);
        } else {
            layoutManager.scrollToPosition(0);
        }
    }

    @Override
    public final void initViews(View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back_picker);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(view1 -> onBackPressed());

        View titleLayout = toolbar.findViewById(R.id.title_layout);
        titleView = titleLayout.findViewById(R.id.title);
        subtitleView = titleLayout.findViewById(R.id.subtitle);
        selectTextView = titleLayout.findViewById(R.id.select_text);
        titleView.setText(R.string.directory);
        subtitleView.setVisibility(View.GONE);
        selectTextView.setVisibility(View.GONE);
        titleLayout.findViewById(R.id.menu_save).setOnClickListener(v -> {
            HashSet<String> selectedItems = this.selectedItems;
            String msg = null;

            int size = selectedItems.size();
            // The count must be exactly 16: for example 15 gives the not-enough message and 17
            // gives the too-many message.
            int mMaxSelectCount = 16;
            if (size < mMaxSelectCount) {
                msg = getString(R.string.import_audios_not_enough_message, mMaxSelectCount);
            } else if (size > mMaxSelectCount) {
                msg = getString(R.string.import_audios_too_much_message, mMaxSelectCount);
            } else {
                // The folder is remembered before finishing, so the next picker opens there.
                pickedDirectory = fileBrowser.currentFolder;
                Intent intent = new Intent();
                intent.putExtra("EXTRA_DATA", new ArrayList<>(selectedItems));
                setResult(Activity.RESULT_OK, intent);
                finish();
                return;
            }
            // Reached only from the two count errors, since the success branch returns.
            ToastUtils.show(this, 0, msg);
        });
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new ItemAdapter(getLayoutInflater()));

        emptyState = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        fileBrowser = new FileBrowser(new DirectoryItemFactory());
        fileBrowser.listener = this;
        // The remembered folder is reopened only if it still exists on disk; otherwise it is
        // cleared and the browser attaches to this activity as its starting point.
        if (pickedDirectory != null && FileUtils.exists(pickedDirectory.path)) {
            fileBrowser.openFolder(pickedDirectory, false);
        } else {
            pickedDirectory = null;
            fileBrowser.attach(this);
        }
        // Loads in either case, after the starting folder has been chosen.
        fileBrowser.load();
        updateSelectionTitle();
    }

    public static final class DirectoryItemFactory extends FolderFilterBase {
        @Override
        public final FolderItem createItem(FolderItem parent, File file) {
            // Returning null leaves the file out: hidden entries, zero-length files and files
            // whose extension is not an audio format; any folder that is not hidden is kept.
            FolderItem item;
            if (file.isHidden()) {
                return null;
            } else if (file.isDirectory()) {
                item = new FolderItem(parent);
            } else {
                if (file.length() <= 0 || !ViewUtils.isAudioFormat(FileUtils.getExtension(file.getAbsolutePath(), false))) {
                    return null;
                }
                item = new AudioFileItem(parent);
            }
            item.setName(file.getName());
            item.setPath(file.getAbsolutePath());
            return item;
        }
    }

    public final void updateSelectionTitle() {
        HashSet<String> selectedItems = this.selectedItems;
        if (selectedItems.isEmpty()) {
            selectTextView.setVisibility(View.GONE);
        } else {
            selectTextView.setVisibility(View.VISIBLE);
            int selectedCount = selectedItems.size();
            // Picks the singular string for exactly one item and the plural one otherwise.
            selectTextView.setText(selectedCount == 1 ? getString(R.string.item_selected, selectedCount) : getString(R.string.items_selected, selectedCount));
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first moves up one folder, and leaves the activity only when the browser reports
        // that it could not go back.
        if (fileBrowser != null && fileBrowser.back()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        if (fileBrowser != null) {
            fileBrowser.release();
        }
        super.onDestroy();
    }

    public final class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView thumbView, checkBox;
        public final TextView titleView;
        public BrowserItem item;

        public ItemHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.item_image);
            titleView = itemView.findViewById(R.id.item_title);
            checkBox = itemView.findViewById(R.id.item_checkbox);
            itemView.setOnClickListener(this);
            // The tint list combines white and the theme accent color, so the check box color
            // follows its selected state.
            ImageViewCompat.setImageTintList(checkBox, ColorUtils.createSelectedColors(Color.WHITE,
                    ThemeManager.getInstance().getCurrentTheme().getAccentColor()));
        }

        @Override
        public void onClick(View v) {
            BrowserItem item = this.item;
            if (item.isDirectory()) {
                // The scroll position is saved before the child opens, so onFolderChanged can
                // restore it on return.
                fileBrowser.savePosition(layoutManager);
                fileBrowser.openFolder((FolderItem) item, false);
            } else {
                if (checkBox.isSelected()) {
                    checkBox.setSelected(false);
                    selectedItems.remove(item.path);
                    updateSelectionTitle();
                } else {
                    // The limit is checked before the background read, so no file access is
                    // started once 16 files are selected.
                    if (selectedItems.size() >= 16) {
                        ToastUtils.show(AudioPickerActivity.this, 0, getString(R.string.import_audios_too_much_message, 16));
                        return;
                    }
                    // canRead touches the file system, so it runs on the io executor and only the
                    // result is posted back to the UI thread.
                    TaskExecutors.io().execute(() -> {
                        boolean readable = new File(item.path).canRead();
                        runOnUiThread(() -> {
                            // The size is checked again because other taps may have filled the set
                            // while the read ran.
                            if (readable && selectedItems.size() < 16) {
                                // The holder may have been rebound to another row during the read,
                                // so the box is ticked only if it still shows this item; the path
                                // is added to the set either way.
                                if (ItemHolder.this.item == item) {
                                    checkBox.setSelected(true);
                                }
                                selectedItems.add(item.path);
                                updateSelectionTitle();
                            }
                        });
                    });
                }
            }
        }
    }

    public final class ItemAdapter extends RecyclerView.Adapter {
        public final LayoutInflater inflater;
        public List<BrowserItem> items;

        public ItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            // items stays null until onFolderChanged first assigns it.
            return ViewUtils.size(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(inflater.inflate(R.layout.activity_audio_picker_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            BrowserItem item = items.get(position);
            itemHolder.item = item;

            // A folder may have its own icon; 0 means none, and then the default folder or music
            // drawable is used.
            int thumbResourceId = item.isDirectory() ? ((FolderItem) item).iconRes : 0;
            if (thumbResourceId == 0) {
                thumbResourceId = item.isDirectory() ? R.drawable.vector_default_folder : R.drawable.vector_default_music;
            }
            itemHolder.thumbView.setImageResource(thumbResourceId);
            itemHolder.titleView.setText(item.name);
            itemHolder.checkBox.setVisibility(item.isDirectory() ? View.GONE : View.VISIBLE);
            // Holders are reused, so the check state is always reset from the selection set, and
            // folder rows are forced to unselected.
            if (itemHolder.checkBox.getVisibility() == View.VISIBLE) {
                itemHolder.checkBox.setSelected(selectedItems.contains(item.path));
            } else {
                itemHolder.checkBox.setSelected(false);
            }
        }
    }
}
