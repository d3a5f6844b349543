package yj;

import android.graphics.Bitmap;

import textures.RenderTarget;

/**
 * What a predecessor answers to a {@link SourceRequest}: a texture, a bitmap, or nothing.
 */
public interface SourceAnswer {

  enum Kind {
    None, Texture, Bitmap
  }

  Kind getKind();

  /** False while the source is still being made (e.g. loading); the answer is then partial. */
  boolean isDone();

  /** The answer as a texture; a bitmap answer is uploaded to one. */
  RenderTarget toTexture();

  /** The answer as a bitmap; a texture answer is read back from GL. */
  Bitmap toBitmap();

  void recycle();
}
