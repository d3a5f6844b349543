/*
 * Pooled holder for one render step's output, which is a texture, a bitmap or nothing, plus a
 * completeness flag. The same object is handed to the next step as its source answer. obtain
 * reuses an instance from a shared static pool or creates one, and recycle clears it and pushes it
 * back, so it must not be used after recycling. Setting a texture clears the bitmap and vice
 * versa, so at most one is held. toTexture uploads a bitmap into a lazily made texture, and
 * toBitmap reads back a frame-buffer texture.
 */
package yj;

import android.graphics.Bitmap;

import java.util.ArrayDeque;

import ly.img.android.opengl.textures.GlImageTexture;
import textures.GlFrameBufferTexture;
import textures.RenderTarget;

/**
 * The pooled {@link RenderResult}: it holds a step's texture or bitmap, serves as the answer to the
 * successor, and as a step's cache it takes a copy of a result.
 */
public class RenderCache implements RenderResult, SourceAnswer {
  /**
   * The pool is shared across threads, so every poll and push synchronizes on the deque itself.
   */
  private static final ArrayDeque<RenderCache> POOL = new ArrayDeque<>();

  private RenderTarget texture;
  private Bitmap bitmap;
  /**
   * Starts true and is set back to true on recycle, so a fresh or reused result counts as
   * complete.
   */
  private boolean done = true;
  /**
   * Recycle does not clear this texture, so a reused instance uploads into the same texture.
   */
  private GlImageTexture uploadTexture;

  public static RenderCache obtain() {
    RenderCache cache;
    synchronized (POOL) {
      cache = POOL.poll();
    }
    return cache != null ? cache : new RenderCache();
  }

  @Override
  public void setTexture(RenderTarget texture) {
    this.texture = texture;
    this.bitmap = null;
  }

  @Override
  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    this.texture = null;
  }

  @Override
  public void setDone(boolean done) {
    this.done = done;
  }

  public boolean isEmpty() {
    return texture == null && bitmap == null;
  }

  /** Takes the content of [other]; both then refer to the same texture or bitmap. */
  public void copyFrom(RenderResult other) {
    // The cast means any other RenderResult implementation throws ClassCastException here.
    RenderCache source = (RenderCache) other;
    texture = source.texture;
    bitmap = source.bitmap;
    done = source.done;
  }

  @Override
  public SourceAnswer toSourceAnswer() {
    return this;
  }

  @Override
  public Kind getKind() {
    if (texture != null) return Kind.Texture;
    if (bitmap != null) return Kind.Bitmap;
    return Kind.None;
  }

  @Override
  public boolean isDone() {
    return done;
  }

  @Override
  public RenderTarget toTexture() {
    if (texture != null) return texture;
    if (bitmap != null) {
      if (uploadTexture == null) uploadTexture = GlImageTexture.LINEAR();
      // setBitmap is called on every toTexture call, not only when the upload texture is first
      // created.
      uploadTexture.setBitmap(bitmap);
      return uploadTexture;
    }
    throw new IllegalStateException("The source answered nothing");
  }

  @Override
  public Bitmap toBitmap() {
    if (bitmap != null) return bitmap;
    // A texture that is not a frame-buffer texture cannot be read back, so it falls through to the
    // exception.
    if (texture instanceof GlFrameBufferTexture) return ((GlFrameBufferTexture) texture).readBitmap();
    throw new IllegalStateException("The source has no readable content");
  }

  @Override
  public void recycle() {
    texture = null;
    bitmap = null;
    done = true;
    synchronized (POOL) {
      POOL.push(this);
    }
  }
}
