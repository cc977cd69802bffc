/*
 * Glide transformation that center-crops a bitmap and then paints it as a circle on a new
 * transparent ARGB_8888 bitmap. All instances are equal and share one hash and one disk-cache key
 * built from the fixed ID, so Glide treats any two CircleCrop requests as the same transformation.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class CircleCrop extends CenterCrop {
  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(ID_BYTES);
  }

  // Crops via the superclass, then draws the result as a circle.
  @Override
  public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);
    // Anti-aliasing smooths the circle's edge.
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setFilterBitmap(true);
    paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    // The radius is half the width, so a non-square crop is clipped to a circle of that width;
    // pixels outside it stay transparent.
    canvas.drawCircle(bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f,
        bitmap.getWidth() / 2.0f, paint);
    return output;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CircleCrop;
  }

  @Override
  public int hashCode() {
    return ID.hashCode();
  }

  private static final String ID = "com.prisario.mix.image.CircleTransformation";
  /**
   * Encoded once with the charset held in Key.CHARSET.
   */
  private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);
}
