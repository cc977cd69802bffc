/*
 * Keeps an index bar and a list in step in both directions through the sections list. The owner
 * fills that list with each letter and the adapter position where its section starts, and
 * getLetter gives the letter for a name. The constructor registers this object with both views and
 * looks for the tip view in the list's parent. Jumping and highlighting both act only when the
 * list has a LinearLayoutManager.
 */
package app.ringtone.indexbar;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.view.index.RecyclerIndexBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mix.music.djing.remix.song.R;

/**
 * Ties an A-Z index bar to a list sorted by name: touching a letter scrolls to its section and
 * shows the letter in the tip (index_tip beside the list); scrolling the list highlights the
 * section on top.
 */
public class IndexBarHelper extends RecyclerView.OnScrollListener implements RecyclerIndexBar.OnIndexChangedListener {
    public final RecyclerView recyclerView;
    public final RecyclerIndexBar indexBar;
    public final IndexTip indexTip;
    /**
     * Searched in list order when a letter is touched; the scroll highlight goes by the positions
     * alone.
     */
    public final List<Section> sections = new ArrayList<>();
    /**
     * Offset handed to scrollToPositionWithOffset, so a jump leaves the section's first row this
     * far below the list's top.
     */
    public int topOffset;

    public class Section {
        public final String letter;
        public int position;

        public Section(String letter, int position) {
            this.letter = letter;
            this.position = position;
        }
    }

    /**
     * The letter shown big while the bar is touched.
     */
    public static class IndexTip {
        public final TextView view;

        public IndexTip(TextView view) {
            this.view = view;
        }

        public void show(String letter) {
            if (view != null) {
                view.setText(letter);
                view.setVisibility(View.VISIBLE);
            }
        }

        public void hide() {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public IndexBarHelper(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        View parent = (View) recyclerView.getParent();
        // The parent is null while the list is not attached; the tip then holds a null view and
        // shows nothing.
        indexTip = new IndexTip(parent == null ? null : parent.findViewById(R.id.index_tip));
        indexBar.setOnIndexChangedListener(this);
        recyclerView.addOnScrollListener(this);
    }

    /**
     * "A".."Z" for a name starting with a latin letter, else "#".
     */
    public String getLetter(String sortName) {
        if (sortName != null && !sortName.isEmpty()) {
            // Locale.ENGLISH keeps the device language out of the case change. For example, "beat"
            // gives "B", "1 song" gives "#", and "été" gives "É", which falls outside A-Z and so
            // gives "#".
            String letter = sortName.substring(0, 1).toUpperCase(Locale.ENGLISH);
            if (letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z') {
                return letter;
            }
        }
        return "#";
    }

    @Override
    public void onIndexChanged(RecyclerIndexBar bar, int index, String letter, boolean touching) {
        // The first section with the letter wins. A letter with no section leaves the list where
        // it is, but the tip still shows it.
        for (Section section : sections) {
            if (section.letter.equals(letter)) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) manager).scrollToPositionWithOffset(section.position, topOffset);
                }
                break;
            }
        }
        // When the touch is released, the tip goes away.
        if (touching) {
            indexTip.show(letter);
        } else {
            indexTip.hide();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager) || sections.isEmpty()) {
            return;
        }
        int first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        int current = -1;
        for (int i = 0; i < sections.size(); i++) {
            int position = sections.get(i).position;
            // Picks the section with the largest position not past the first visible row; negative
            // positions are skipped. For example, with A at 0, B at 5 and C at 12 and row 7 first,
            // it picks B, index 1. Among equal positions the later section wins.
            if (position >= 0 && position <= first && (current < 0 || position >= sections.get(current).position)) {
                current = i;
            }
        }
        // When no section starts at or before the first row, as when first is -1 for an empty
        // list, index 0 is highlighted.
        indexBar.setCurrentIndex(Math.max(current, 0));
    }
}
