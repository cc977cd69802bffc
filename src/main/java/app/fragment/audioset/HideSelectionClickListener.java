/*
 * Click handler that leaves selection mode on the shared selection controller, which hides the
 * bar, clears the chosen items and notifies its listener when the bar is visible.
 */
package app.fragment.audioset;

import android.view.View;

public final class HideSelectionClickListener implements View.OnClickListener {
  public final SelectionToolbarController selection;

  public HideSelectionClickListener(SelectionToolbarController selection) {
    this.selection = selection;
  }

  @Override public final void onClick(View v) {
    selection.exitSelectionMode();
  }
}
