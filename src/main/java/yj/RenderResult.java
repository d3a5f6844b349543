package yj;

import android.graphics.Bitmap;

import textures.RenderTarget;

/**
 * What a render step produced: a texture or a bitmap (or neither), and whether it is complete.
 */
public interface RenderResult {

  void setTexture(RenderTarget texture);

  void setBitmap(Bitmap bitmap);

  void setDone(boolean done);

  /** This result as the answer to the successor's source request. */
  SourceAnswer toSourceAnswer();

  void recycle();
}
