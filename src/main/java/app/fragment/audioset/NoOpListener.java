/*
 * Single shared DragCallbackHost that declares no members of its own; use INSTANCE instead of
 * creating new objects.
 */
package app.fragment.audioset;

import app.ui.drag.DragItemTouchCallback;

public final class NoOpListener implements DragItemTouchCallback.DragCallbackHost {
  public static final NoOpListener INSTANCE;

  static {
    NoOpListener listener = new NoOpListener();
    INSTANCE = listener;
  }
}
