package app.image;

import android.graphics.drawable.Drawable;

import com.prisario.mix.view.RotateAlbumView;

import d.c.a.q.j.c_2;

public class AlbumTarget extends c_2 {
  public final RotateAlbumView albumView;

  public AlbumTarget(RotateAlbumView albumView) {
    this.albumView = albumView;
  }

  @Override
  public void b(Object resource, d.c.a.q.k.b_2 transition) {
    // The resource is cast to Drawable; any other type throws ClassCastException.
    albumView.setAlbumDrawable((Drawable) resource);
  }

  @Override
  public void d(Drawable placeholder) {
  }

  @Override
  public void c(Drawable placeholder) {
    // Clears the album image when this placeholder callback fires.
    albumView.setAlbumDrawable(null);
  }

  @Override
  public void f(Drawable errorDrawable) {
  }
}
