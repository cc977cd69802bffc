/*
 * Pairs an AudioItem with a title in fields that stay writable after construction.
 */
package app.model;

import com.prisario.mix.data.AudioItem;

/**
 * AudioItem with a name.
 */
public class TitledItem {
    public AudioItem item;
    public String title;

    public TitledItem(AudioItem item, String title) {
        this.item = item;
        this.title = title;
    }
}
