/*
 * Pooled, mutable request that describes what a render step needs: region, sampling factor,
 * transformation, preview mode and flip. obtain takes an instance from a shared static pool, and
 * obtain(RenderRequest) also fills it from another request. The setters return this so they can be
 * chained. recycle resets every field before pushing the instance back. The same object serves as
 * the source request sent to a predecessor and as the render request that predecessor reads
 * through toRenderRequest. The output size is the region divided by the sampling factor.
 */
package yj;

import java.util.ArrayDeque;

import render.RenderRequest;
import transform.FrameRect;
import transform.TransformMatrix;

/**
 * The pooled request that render steps pass up and down their chain. Two requests are equal when
 * region, sampling, transformation, mode and flip are, so a cached result can be reused for an
 * equal request.
 */
public class TextureRequestPool implements RenderRequest, SourceRequest {
  /**
   * The pool is shared across threads; every poll and push synchronizes on the deque.
   */
  private static final ArrayDeque<TextureRequestPool> POOL = new ArrayDeque<>();

  /**
   * The region and matrix fields are final and are only overwritten through set, so getRegion and
   * getTransformation return these same objects. A caller holding them sees later changes.
   */
  private final FrameRect region = FrameRect.permanent();
  private final TransformMatrix transformation = TransformMatrix.obtainPermanent();
  private int sampling = 1;
  private boolean previewMode = true;
  private boolean flipped = false;

  public static TextureRequestPool obtain() {
    TextureRequestPool request;
    synchronized (POOL) {
      request = POOL.poll();
    }
    return request != null ? request : new TextureRequestPool();
  }

  /** A pooled copy of [dependOn]. */
  public static TextureRequestPool obtain(RenderRequest dependOn) {
    TextureRequestPool request = obtain();
    // set overwrites all five fields, so nothing left over from the pooled instance's previous use
    // remains.
    request.set(dependOn);
    return request;
  }

  public void set(RenderRequest other) {
    region.set(other.getRegion());
    transformation.set(other.getTransformation());
    sampling = other.getSampling();
    previewMode = other.isPreviewMode();
    flipped = other.isFlipped();
  }

  @Override
  public void recycle() {
    // Resetting before the push makes a pooled instance look like a new one: empty region, reset
    // matrix, sampling 1, preview on and not flipped.
    region.setEmpty();
    transformation.reset();
    sampling = 1;
    previewMode = true;
    flipped = false;
    synchronized (POOL) {
      POOL.push(this);
    }
  }

  @Override
  public TextureRequestPool setRegion(FrameRect region) {
    this.region.set(region);
    return this;
  }

  @Override
  public TextureRequestPool setSampling(int sampling) {
    // Values below 1 are stored as 1, so 0 or -3 become 1 and the size getters never divide by
    // zero.
    this.sampling = Math.max(1, sampling);
    return this;
  }

  @Override
  public TextureRequestPool setPreviewMode(boolean previewMode) {
    this.previewMode = previewMode;
    return this;
  }

  public TextureRequestPool setTransformation(TransformMatrix transformation) {
    this.transformation.set(transformation);
    return this;
  }

  public TextureRequestPool setFlipped(boolean flipped) {
    this.flipped = flipped;
    return this;
  }

  @Override
  public RenderRequest toRenderRequest() {
    return this;
  }

  @Override
  public FrameRect getRegion() {
    return region;
  }

  @Override
  public int getSampling() {
    return sampling;
  }

  @Override
  public int getWidth() {
    // Example: a 1000-pixel-wide region at sampling 3 gives 333. A zero width still yields 1.
    return Math.max(1, Math.round(region.width() / sampling));
  }

  @Override
  public int getHeight() {
    return Math.max(1, Math.round(region.height() / sampling));
  }

  @Override
  public TransformMatrix getTransformation() {
    return transformation;
  }

  @Override
  public boolean isPreviewMode() {
    return previewMode;
  }

  @Override
  public boolean isFlipped() {
    return flipped;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Any RenderRequest implementation can compare equal, not only this class.
    if (!(o instanceof RenderRequest)) return false;
    RenderRequest other = (RenderRequest) o;
    return sampling == other.getSampling() && previewMode == other.isPreviewMode()
        && flipped == other.isFlipped() && region.equals(other.getRegion())
        && transformation.equals(other.getTransformation());
  }

  @Override
  public int hashCode() {
    // Only region, sampling and mode go into the hash. Requests that are equal agree on these
    // three, so they get the same hash even though flip and transformation are left out.
    return 31 * (31 * region.hashCode() + sampling) + (previewMode ? 1 : 0);
  }
}
