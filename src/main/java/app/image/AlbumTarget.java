/*
 * Glide target that shows a loaded image on a RotateAlbumView and clears it when Glide releases
 * the load.
 */
package app.image;

import android.graphics.drawable.Drawable;

import com.prisario.mix.view.RotateAlbumView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class AlbumTarget extends CustomTarget {
  public final RotateAlbumView albumView;

  public AlbumTarget(RotateAlbumView albumView) {
    this.albumView = albumView;
  }

  @Override
  public void onResourceReady(Object resource, Transition transition) {
    // The resource is cast to Drawable, so the load must produce a Drawable.
    albumView.setAlbumDrawable((Drawable) resource);
  }

  @Override
  public void onLoadStarted(Drawable placeholder) {
  }

  @Override
  public void onLoadCleared(Drawable placeholder) {
    // Dropping the drawable stops the view from holding a resource Glide may reuse.
    albumView.setAlbumDrawable(null);
  }

  @Override
  public void onLoadFailed(Drawable errorDrawable) {
  }
}
