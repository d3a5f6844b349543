package yj;

import render.RenderRequest;
import transform.FrameRect;

/**
 * A request that a render step sends to its predecessor for its source.
 */
public interface SourceRequest {

  SourceRequest setRegion(FrameRect region);

  SourceRequest setSampling(int sampling);

  SourceRequest setPreviewMode(boolean previewMode);

  /** The request as its predecessor sees it. */
  RenderRequest toRenderRequest();

  void recycle();
}
