/*
 * Holds a list of AudioItem in a final field, stored as passed, not copied.
 */
package app.model;

import com.prisario.mix.data.AudioItem;

import java.util.List;

public class ItemList {
  public final List<AudioItem> items;

  public ItemList(List<AudioItem> items) {
    this.items = items;
  }
}
