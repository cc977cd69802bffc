/*
 * Holds the activity, a parent view group and a map of PopupTextPanel objects keyed by integer,
 * which starts empty and is not filled here.
 */
package app.main.loop;

import android.view.ViewGroup;

import com.prisario.mix.activity.MainActivity;

import java.util.HashMap;

public class PopupHolder {
    public final MainActivity activity;
    public final ViewGroup parent;
    public final HashMap<Integer, PopupTextPanel> panels;

    public PopupHolder(MainActivity activity, ViewGroup container) {
        this.activity = activity;
        this.parent = container;
        this.panels = new HashMap<>();
    }
}
