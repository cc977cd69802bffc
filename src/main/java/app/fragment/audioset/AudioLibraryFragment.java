/*
 * Shows a tabbed audio library: a toolbar whose title depends on the passed options, and a pager
 * of six child list pages with matching tab titles. initViews reads the options, builds the pages
 * and adapter, and restores the last opened tab from settings. Each tab selection writes its
 * position back to settings. The selected tab also decides whether the sort menu entry is visible.
 * Child pages reach back into this fragment's pager and tab layout to lock paging while they are
 * in selection mode.
 */
package app.fragment.audioset;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mix.activity.model.LibraryOptions;
import com.prisario.mix.data.AudioItemSet;
import com.prisario.mix.view.CustomTabLayout;
import com.prisario.mix.view.CustomViewPager;

import java.util.ArrayList;

import app.platform.StatusBarUtils;
import app.audio.adapter.FragmentTabAdapter;
import app.audio.fragment.BaseDJMusicFragment;
import app.audio.fragment.BaseMusicFragment;
import app.audio.fragment.FloatingButtonController;
import app.main.loop.ReflectiveCall;
import app.util2.EmptyHolder;
import app.util2.SettingsPreferences;
import app.util.AppUtils;

import mix.music.djing.remix.song.R;

/**
 * Fragment for audio library
 */
public class AudioLibraryFragment extends BaseDJMusicFragment implements TabLayout.OnTabSelectedListener {

    public Toolbar toolbar;

    public CustomTabLayout tabLayout;

    public CustomViewPager viewPager;

    public FragmentTabAdapter pagerAdapter;

    /**
     * Shown only while the tab at position 1 is selected; the null check covers tab events that
     * arrive before initViews has looked it up.
     */
    public MenuItem sortMenuItem;
    /**
     * Set in initViews and never null afterwards: type picks the title and name picks the folder
     * set for the first page.
     */
    public LibraryOptions options;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio_library;
    }

    @Override
    public void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        if (!activity.isLandscapeRequested()) {
            StatusBarUtils.applyStatusBarPadding(rootView.findViewById(R.id.status_bar_space));
        }
        Bundle bundle = getArguments();
        // A missing arguments bundle is replaced by an empty one, so getParcelable returns null
        // instead of throwing, and the default options below apply.
        options = (LibraryOptions) (bundle == null ? EmptyHolder.EMPTY_BUNDLE : bundle).getParcelable("KEY_LIBRARY_OPTIONS");
        if (options == null)
            options = new LibraryOptions(0, "Output");

        // Add header title
        int titleId;
        // Type 0 and type 1 each have their own title, and every other type falls back to the
        // generic one. The default options use type 0.
        switch (options.type) {
            case 0:
                titleId = R.string.select_audio_1;
                break;
            case 1:
                titleId = R.string.select_audio_2;
                break;
            default:
                titleId = R.string.select_audio;
        }
        String audioLibraryString = getString(titleId);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(audioLibraryString);
        toolbar.setNavigationOnClickListener(new SecondaryBackClickListener(this));

        toolbar.inflateMenu(R.menu.menu_activity_library);
        // 排序按钮
        sortMenuItem = toolbar.getMenu().findItem(R.id.menu_sort);
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(true);
        toolbar.setOnMenuItemClickListener(new SecondaryToolbarMenuListener(this));

        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);

        // buildPages fills titles in the same order as the pages, so tab i is labelled for page i.
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<BaseMusicFragment> pages = buildPages(activity, options.name, titles);
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), pages, titles);
        viewPager.setAdapter(pagerAdapter);
        SharedPreferences preferences = SettingsPreferences.getInstance().getPreferences();
        // Falls back to page 1 when there are no preferences or no saved index. For example, if
        // the Albums tab was last selected, 3 is stored and restored here.
        int pageIndex = preferences == null ? 1 : preferences.getInt("audio_page_index", 1);
        // Posted rather than applied at once, so it runs on the UI thread after the adapter has
        // been set and initViews has returned.
        viewPager.post(new PageSelectRunnable(this, pageIndex));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Persists the position on every selection. Here 1 is the tracks page, the default page
        // and the only one with sorting.
        activity.onPreCreate();
        if (sortMenuItem != null) {
            sortMenuItem.setVisible(tab.getPosition() == 1);
        }
        SettingsPreferences.getInstance().putInt("audio_page_index", tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Looks up the visible child by the android:switcher:<pagerId>:<itemId> tag. Any exception,
     * for example when the pager or adapter is still null, yields null.
     */
    public Fragment currentFragment() {
        try {
            return getChildFragmentManager().findFragmentByTag(
                    "android:switcher:" + viewPager.getId() + ":" + pagerAdapter.getItemId(viewPager.getCurrentItem()));
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public void refreshSelection(FloatingButtonController host) {
        // Before initViews has created the pager, the host is refreshed directly instead of
        // through a posted task.
        if (viewPager != null) {
            viewPager.post(new DataLoadRunnable(this, host));
        } else {
            host.refresh();
        }
    }

    @Override
    public ReflectiveCall getPlaybackController() {
        // Carries this class and the current options as its arguments.
        return new ReflectiveCall(getClass(), new Object[]{options});
    }

    /**
     * Create 6 pages and fill in their tab titles
     **/
    private static ArrayList<BaseMusicFragment> buildPages(Context context, String folderName, ArrayList<String> titles) {
        // Page order is folder set, tracks, artists (-3), albums (-2), folders (-4), playlists
        // (-6). Index 1 is relied on for the sort item and the default page. The first two titles
        // come from the set names, the rest from string resources, and all are upper-cased.
        ArrayList<BaseMusicFragment> fragmentList = new ArrayList<>();
        AudioItemSet folderSet = AppUtils.createFolderSet(folderName);
        fragmentList.add(AudioListFragment.newInstance(folderSet, false));
        titles.add(folderSet.name.toUpperCase());
        AudioItemSet tracksSet = AppUtils.createTracksSet();
        fragmentList.add(AudioListFragment.newInstance(tracksSet, false));
        titles.add(tracksSet.name.toUpperCase());
        fragmentList.add(AudioSetFragment.newInstance(-3));
        titles.add(context.getString(R.string.artists).toUpperCase());
        fragmentList.add(AudioSetFragment.newInstance(-2));
        titles.add(context.getString(R.string.albums).toUpperCase());
        fragmentList.add(AudioSetFragment.newInstance(-4));
        titles.add(context.getString(R.string.folders).toUpperCase());
        fragmentList.add(AudioSetFragment.newInstance(-6));
        titles.add(context.getString(R.string.playlists).toUpperCase());
        return fragmentList;
    }

}
