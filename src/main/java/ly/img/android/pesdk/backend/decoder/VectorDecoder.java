/*
 * Renders vector sources at whatever pixel size a request implies, instead of sampling, by passing
 * a target width and height to decodeAsBitmap. Sampled and fit requests divide the intrinsic size
 * by the factor and round, never going below 1 pixel. Crop requests render at the rounded size of
 * the display rect, with the crop moved into that rect's coordinates. isVector reports true.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.NonNull;

import geometry.ImageSize;

import transform.FrameRect;

import app.export.ViewState;

public abstract class VectorDecoder extends Decoder {

  public VectorDecoder(@NonNull Resources resources, @NonNull Uri uri) {
    super(resources, uri);
  }

  public VectorDecoder(@NonNull Resources resources, int resourceId) {
    super(resources, resourceId);
  }

  /**
   * Unlike the raster form, nothing is scaled: the crop is shifted to imageRectF's origin and
   * given bounds of the rect's size, the same size the output is rendered at.
   */
  protected FrameRect calculateImageSlice(@NonNull RectF imageRectF, @NonNull RectF cropRectF) {
    // This will be the 'source' rectangle to pass into the bitmap build method.
    FrameRect rectF = FrameRect.obtain(cropRectF);
    rectF.offset(-imageRectF.left, -imageRectF.top);
    rectF.setBounds(new RectF(0, 0, imageRectF.width(), imageRectF.height()));
    return rectF;
  }

  protected abstract Bitmap decodeAsBitmap(int imageWidth, int imageHeight, RectF imageSlice, ViewState viewState);

  @Override
  public Bitmap getBitmap(@NonNull FrameRect cropRectF, int sampleSize) {
    return getBitmap(cropRectF, sampleSize, null);
  }

  public Bitmap getBitmap(@NonNull FrameRect cropRectF, int sampleSize, ViewState viewState) {
    // Example: a 300x200 image at sample size 4 renders at 75x50, while a 3x1 image gives
    // round(0.75) = 1 by round(0.25) = 0, raised to 1, so 1x1.
    ImageSize size = getSize();
    ImageSize sampledSize = new ImageSize(
        Math.max(1, Math.round(size.width / (float) sampleSize)),
        Math.max(1, Math.round(size.height / (float) sampleSize))
    );

    return decodeAsBitmap(sampledSize.width, sampledSize.height, cropRectF, viewState);
  }

  @Override
  public Bitmap getBitmap(int destWidth, int destHeight, boolean fitWidth, ViewState viewState) {
    // Uses the fractional factor so the output matches the fit exactly. Example: 300x200 into
    // 600x600 while fitting width gives 300/600 = 0.5, so it renders at 600x400.
    float exactSample = calculateExactSample(destWidth, destHeight, fitWidth);
    ImageSize size = getSize();
    ImageSize sampledSize = new ImageSize(
        Math.max(1, Math.round(size.width / exactSample)),
        Math.max(1, Math.round(size.height / exactSample))
    );

    return decodeAsBitmap(sampledSize.width, sampledSize.height, null, viewState);
  }

  @Override
  public Bitmap getBitmap(@NonNull RectF imageRectF, @NonNull RectF cropRectF) {
    // Renders at the display rect's rounded size; the pooled crop is recycled after decoding.
    FrameRect cropRect = calculateImageSlice(imageRectF, cropRectF);

    Bitmap bitmap = decodeAsBitmap(
        Math.round(imageRectF.width()),
        Math.round(imageRectF.height()),
        cropRect,
        null
    );
    cropRect.recycle();
    return bitmap;
  }

  @Override
  public boolean isVector() {
    return true;
  }

}
