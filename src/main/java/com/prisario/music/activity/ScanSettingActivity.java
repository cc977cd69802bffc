/*
 * Lets the user browse device folders and tick the ones to scan, then returns the ticked paths to
 * the caller. Paths arrive and leave through the "selectPaths" extra: beforeInitView seeds
 * selectedPaths, and the start button sends them back with result -1 and finishes. A FileBrowser
 * walks the tree, keeping only visible directories, and reports each folder change to
 * onFolderChanged, which swaps the adapter's list. Back presses step up one folder before leaving.
 * Per-folder song counts come from audioSets, which ScanTask refills off the main thread whenever
 * music data changes, then refreshes the list.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.prisario.base.activity.BActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItemSet;
import com.prisario.mix.view.SelectBox;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import mix.music.djing.remix.song.R;

import browser.BrowserItem;
import browser.DirectoryListener;
import browser.FileBrowser;
import browser.FolderItem;
import filter.FolderFilterBase;
import resource.ResourceHelper;
import skin.ThemeSkin;
import app.platform.thread.BackgroundExecutor;
import theme.ThemeListener;
import theme.ThemeManager;
import app.platform.ActivityTracker;
import privacy.ViewUtils;
import app.platform.StatusBarUtils;

public class ScanSettingActivity extends BaseDJMusicActivity implements DirectoryListener, ThemeListener {
    public static final int DEFAULT_MODE = 0;
    public Toolbar toolbar;
    public FileBrowser scanner;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public FolderAdapter adapter;
    /**
     * Written only on the UI thread by ScanTask's callback. onBindViewHolder reads it to sum song
     * counts per row.
     */
    public final ArrayList<AudioItemSet> audioSets = new ArrayList<>();
    /**
     * Insertion-ordered and free of duplicates. The returned list keeps the order in which paths
     * were seeded or ticked, and a path ticked twice appears once.
     */
    public final LinkedHashSet<String> selectedPaths = new LinkedHashSet<>();

    @Override
    public void onThemeChanged(ThemeSkin themeSkin) {
        super.onThemeChanged(themeSkin);
        ThemeManager.getInstance().applyTheme(contentView, themeSkin, this);
        if (toolbar != null) {
            // Translucent dark subtitle on light themes, translucent light on dark ones.
            toolbar.setSubtitleTextColor(themeSkin.isLightTheme() ? 0x8a000000 : 0xb3ffffff);
        }
    }

    @Override
    public void onFolderChanged(FolderItem folderItem, boolean restorePosition) {
        // A folder with no parent is the browser's root, so it shows the generic screen title
        // instead of a name and path.
        if (folderItem.parent == null) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(folderItem.name);
            toolbar.setSubtitle(folderItem.path);
        }
        // The adapter holds the folder's own child list. The full refresh below is needed for the
        // new rows to appear.
        adapter.items = folderItem.children;
        adapter.notifyDataSetChanged();
        // Used when going back: the position saved by savePosition before a child folder opened is
        // restored for the folder now current.
        if (restorePosition) {
            FolderItem current = scanner.currentFolder;
            layoutManager.scrollToPositionWithOffset(current.scrollPosition, current.scrollOffset);
        }
    }

    @Override
    public void initView(View rootView, Bundle bundle) {
        if (!isFullScreen) {
            StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FolderAdapter(this.getLayoutInflater());
        recyclerView.setAdapter(adapter);
        findViewById(R.id.scan_setting_path_start).setOnClickListener(view -> {
            Intent intent = new Intent();
            // The set is copied into an ArrayList, which keeps its insertion order, so the caller
            // can read it back as a string list.
            intent.putExtra("selectPaths", new ArrayList<>(selectedPaths));
            // -1 is Activity.RESULT_OK.
            ScanSettingActivity.this.setResult(-1, intent);
            finish();
        });
        // The callback and listener are set before attach and load, so the results of the first
        // load reach the adapter and onFolderChanged.
        scanner = new FileBrowser(new FolderFilter());
        scanner.callback = adapter::notifyDataSetChanged;
        scanner.listener = this;
        scanner.attach(this);
        scanner.load();
        // Starts the first song-count fetch. Counts show 0 until ScanTask's callback fills
        // audioSets.
        onMusicDataChanged();
    }

    @Override
    public boolean applyThemeForTag(View view, ThemeSkin themeSkin, Object obj) {
        // Handles only views tagged "scanButton". Returning false reports any other tag as not
        // handled here.
        if ("scanButton".equals(obj)) {
            view.setBackground(ViewUtils.createRoundedDrawable(ViewUtils.dp2px(view.getContext(), 4), ViewUtils.dp2px(view.getContext(), 1.5f), themeSkin.getStrokeColor(), themeSkin.getThemeColor()));
            ((TextView) view).setTextColor(themeSkin.getButtonTextColor());
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    public boolean beforeInitView(Bundle bundle) {
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> arrayList = intent.getStringArrayListExtra("selectPaths");
            if (arrayList != null) {
                // Paths chosen earlier come back pre-ticked when their rows bind.
                selectedPaths.addAll(arrayList);
            }
        }
        return super.beforeInitView(bundle);
    }

    @Override
    public void onBackPressed() {
        // When back() returns false there is no parent folder to move to, so the activity closes
        // normally.
        if (!scanner.back()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // scanner is null if the activity is destroyed before initView runs.
        if (scanner != null) {
            scanner.release();
        }
        super.onDestroy();
    }

    @Override
    public void onMusicDataChanged() {
        // Each call queues a new task. The task whose callback runs last decides the contents of
        // audioSets.
        BackgroundExecutor.get().execute(new ScanTask(this));
    }

    public final class FolderAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<FolderViewHolder> {
        public List<BrowserItem> items;
        public final LayoutInflater inflater;

        public FolderAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        @Override
        public int getItemCount() {
            // items stays null until onFolderChanged first assigns it.
            return ViewUtils.size(items);
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FolderViewHolder(inflater.inflate(R.layout.activity_scan_setting_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(FolderViewHolder folderViewHolder, int i) {
            String sb;
            BrowserItem browserItem = items.get(i);
            folderViewHolder.entry = browserItem;
            // Only folders get an icon. A folder with iconRes 0 falls back to the default folder
            // drawable.
            if (browserItem.isFolder()) {
                int iconCache = ((FolderItem) browserItem).iconRes;
                if (iconCache == 0) {
                    iconCache = R.drawable.vector_default_folder;
                }
                Context context = folderViewHolder.coverImage.getContext();
                // Glide is skipped when the hosting activity is already destroyed, because
                // Glide.with rejects destroyed activities.
                if (!(context instanceof BActivity) || !((BActivity) context).isDestroyed()) {
                    RequestManager requestManager = Glide.with(folderViewHolder.coverImage.getContext());
                    // Clearing cancels any earlier Glide load into this recycled view, so that
                    // load cannot overwrite the icon set next.
                    requestManager.clear(folderViewHolder.coverImage);
                    folderViewHolder.coverImage.setImageResource(iconCache);
                }
            }
            boolean isSelected = selectedPaths.contains(browserItem.path);
            folderViewHolder.checkBox.setSelected(isSelected);
            folderViewHolder.titleView.setText(browserItem.name);
            String path = browserItem.path;
            int songs = 0;
            // Sums the counts of every set whose path starts with this folder's path, so
            // subfolders count too. With sets /m/a/ (3) and /m/a/x/ (2), folder /m/a shows 5.
            for (AudioItemSet set : audioSets) {
                String path2 = set.path;
                if (path2 != null && path2.startsWith(path)) {
                    songs = songs + set.count;
                }
            }
            // Resources are taken from the application on the first bind and reused after that.
            ResourceHelper.ResourceCache resourceCache = ResourceHelper.cache;
            if (resourceCache.resources == null) {
                resourceCache.resources = ActivityTracker.getInstance().application.getResources();
            }
            // Right-to-left layouts put the word before the number
            if (resourceCache.resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                sb = resourceCache.resources.getQuantityString(R.plurals.plurals_song, songs) + " " + songs;
            } else {
                sb = songs + " " + resourceCache.resources.getQuantityString(R.plurals.plurals_song, songs);
            }
            folderViewHolder.countView.setText(sb);
        }
    }

    public final class FolderViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements View.OnClickListener, SelectBox.OnSelectChangedListener {
        public BrowserItem entry;
        public final ImageView coverImage;
        public final TextView titleView;
        public final TextView countView;
        public final SelectBox checkBox;

        public FolderViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.scan_setting_item_checkbox);
            coverImage = view.findViewById(R.id.scan_setting_item_image);
            titleView = view.findViewById(R.id.scan_setting_item_title);
            countView = view.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only folders open. The scroll position is saved first so that going back can restore
            // it.
            if (entry.isFolder()) {
                scanner.savePosition(layoutManager);
                scanner.openFolder((FolderItem) entry, false);
            }
        }

        @Override
        public void onSelectChanged(SelectBox selectBox, boolean isMyAction, boolean select) {
            // Only a tap changes the chosen paths; binding sets the box without one.
            if (isMyAction) {
                if (select) {
                    selectedPaths.add(entry.path);
                } else {
                    selectedPaths.remove(entry.path);
                }
            }
        }
    }

    public static final class FolderFilter extends FolderFilterBase {
        @Override
        public FolderItem createItem(FolderItem folderItem, File file) {
            // Only visible directories produce an item. Files and hidden entries give null.
            if (!file.isDirectory() || file.isHidden()) {
                return null;
            }
            FolderItem createChildFolder = new FolderItem(folderItem);
            createChildFolder.setName(file.getName());
            createChildFolder.setPath(file.getAbsolutePath());
            return createChildFolder;
        }
    }
}
