package render;

import transform.FrameRect;
import transform.TransformMatrix;

/**
 * What a render step is asked for: a region of the stage at a sampling (the output is the region
 * divided by the sampling, in pixels), the image transformation, and whether it is for the
 * preview or a final render.
 */
public interface RenderRequest {

  /** The stage region to render. */
  FrameRect getRegion();

  /** 1 for full resolution, 2 for half, ... */
  int getSampling();

  /** Output width in pixels: the region width divided by the sampling. */
  int getWidth();

  /** Output height in pixels: the region height divided by the sampling. */
  int getHeight();

  /** The image-to-stage transformation. */
  TransformMatrix getTransformation();

  boolean isPreviewMode();

  /** True when the target is drawn upside down (the GL frame-buffer row order). */
  boolean isFlipped();

  void recycle();
}
