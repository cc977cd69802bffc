/*
 * Shared touch listener that returns true for every event, so the view it is set on consumes every
 * touch it receives.
 */
package app.fragment.audioset;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {
  public static final TouchConsumer INSTANCE;

  static {
    TouchConsumer consumer = new TouchConsumer();
    INSTANCE = consumer;
  }

  @Override public final boolean onTouch(View v, MotionEvent event) {
    return true;
  }
}
