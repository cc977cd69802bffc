/*
 * Pages a fixed list of music fragments in a pager. Each tab title comes from a parallel titles
 * list or, when that list is null, from the fragment's class simple name.
 */
package app.audio.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.audio.fragment.BaseMusicFragment;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    public List<String> titles;
    public List<BaseMusicFragment> fragments;

    public FragmentTabAdapter(FragmentManager fm, List<BaseMusicFragment> fragments, List<String> titles) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A null fragment list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles is set, it needs an entry for every fragment position; when it is null, each
        // tab shows its fragment's class name.
        return titles == null ? fragments.get(position).getClass().getSimpleName() : titles.get(position);
    }
}
