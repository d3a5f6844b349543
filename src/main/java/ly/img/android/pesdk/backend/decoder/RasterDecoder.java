/*
 * Turns the base Decoder's fractional scale into the integer sample size a raster decode needs. It
 * also maps a crop given in display coordinates onto source image pixels. Each getBitmap variant
 * ends in decodeAsBitmap, which subclasses implement and which receives a null slice for
 * whole-image requests.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.NonNull;

import transform.FrameRect;

import app.export.ViewState;

public abstract class RasterDecoder extends Decoder {
  public RasterDecoder(@NonNull Resources resources, @NonNull Uri uri) {
    super(resources, uri);
  }

  public RasterDecoder(@NonNull Resources resources, int resourceId) {
    super(resources, resourceId);
  }

  public RasterDecoder() {
    super();
  }

  /**
   * Floors the exact factor, keeps it at least 1, then caps it at an eighth of each destination
   * side. Example: an exact 4.7 for 1000x800 gives min(4, 125, 100) = 4; an exact 10 for 16x16 is
   * capped to 2.
   */
  private int calculateSampleSize(float destWidth, float destHeight, boolean fitWidth) {
    double exactSample = calculateExactSample(destWidth, destHeight, fitWidth);
    exactSample = Math.max(1, Math.floor(exactSample));
    exactSample = Math.min((int) (destWidth / 8), exactSample);
    exactSample = Math.min((int) (destHeight / 8), exactSample);
    return (int) exactSample;
  }

  protected FrameRect calculateImageSlice(@NonNull RectF imageRectF, @NonNull RectF cropRectF) {
    // Source pixels per display unit of imageRectF, measured on width when the image is relatively
    // wider than the rect and on height otherwise.
    float imageScaleX = calculateExactSample(imageRectF.width(), imageRectF.height(), true);

    // This will be the 'source' rectangle to pass into the bitmap build method.
    FrameRect rectF = FrameRect.obtain(cropRectF);

    // Moves the crop to imageRectF's origin before scaling. Example: a 4000x3000 image shown at
    // (100,50,1100,800) gives a factor of 3000/750 = 4, and crop (300,150,600,450) becomes
    // (200,100,500,400) before it is scaled by 4.
    rectF.offset(-imageRectF.left, -imageRectF.top);
    rectF.scale(imageScaleX);
    return rectF;
  }

  public abstract Bitmap decodeAsBitmap(FrameRect imageSlice, int sampleSize);

  @Override
  public Bitmap getBitmap(int destWidth, int destHeight, boolean fitWidth, ViewState viewState) {
    // viewState plays no part in raster decodes.
    int sampleSize = calculateSampleSize(destWidth, destHeight, fitWidth);
    return decodeAsBitmap(null, sampleSize);
  }

  @Override
  public Bitmap getBitmap(@NonNull RectF imageRectF, @NonNull RectF cropRectF) {
    // The pooled slice is recycled once decodeAsBitmap returns, so subclasses must not keep it.
    FrameRect cropRect = calculateImageSlice(imageRectF, cropRectF);
    int sampleSize = calculateSampleSize(imageRectF.width(), imageRectF.height(), true);
    Bitmap bitmap = decodeAsBitmap(cropRect, sampleSize);
    cropRect.recycle();
    return bitmap;
  }

  @Override
  public Bitmap getBitmap(@NonNull FrameRect cropRectF, int sampleSize) {
    return decodeAsBitmap(cropRectF, sampleSize);
  }

  @Override
  public boolean isVector() {
    return false;
  }
}
