package ly.img.android.opengl.textures;

import java.util.ArrayDeque;

import textures.GlFrameBufferTexture;
import transform.FrameRect;

/**
 * A stack of up to eight frame-buffer textures, each holding the same region at half the
 * resolution of the one before, padded by a blur radius on every side. The last level can be
 * "virtual": it stands in for deeper levels by carrying a larger padding. {@link #getMipMapInfo()}
 * holds, per level, the padded width, padded height, radius and twice the radius.
 */
public class GlVirtualMipMapTexture {

  /** How a program reads this stack. */
  public enum TextureChoice {
    /** One sampler per level, the level picked by the blur radius. */
    TEXTURE_CHOICE
  }

  public static final int MAX_LEVELS = 8;

  private final GlFrameBufferTexture[] textures = new GlFrameBufferTexture[MAX_LEVELS];
  private final int[] mipMapInfo = new int[MAX_LEVELS * 4];
  private int mipMapLevels = 1;
  private int mipMapOffset = 0;
  private int maxBlurLevel = 0;
  private int textureWidth = 1;
  private int textureHeight = 1;
  private float regionScaleX = 1f;
  private float regionScaleY = 1f;

  public GlVirtualMipMapTexture() {
    for (int i = 0; i < MAX_LEVELS; i++) {
      textures[i] = new GlFrameBufferTexture();
    }
  }

  public GlFrameBufferTexture[] getTextures() {
    return textures;
  }

  public int[] getMipMapInfo() {
    return mipMapInfo;
  }

  public int getMipMapLevels() {
    return mipMapLevels;
  }

  public void setMipMapLevels(int mipMapLevels) {
    this.mipMapLevels = Math.max(1, Math.min(MAX_LEVELS, mipMapLevels));
  }

  public int getMipMapOffset() {
    return mipMapOffset;
  }

  public void setMipMapOffset(int mipMapOffset) {
    this.mipMapOffset = mipMapOffset;
  }

  public int getMaxBlurLevel() {
    return maxBlurLevel;
  }

  public void setMaxBlurLevel(int maxBlurLevel) {
    this.maxBlurLevel = maxBlurLevel;
  }

  public int getTextureWidth() {
    return textureWidth;
  }

  public void setTextureWidth(int textureWidth) {
    this.textureWidth = textureWidth;
  }

  public int getTextureHeight() {
    return textureHeight;
  }

  public void setTextureHeight(int textureHeight) {
    this.textureHeight = textureHeight;
  }

  public float getRegionScaleX() {
    return regionScaleX;
  }

  public void setRegionScaleX(float regionScaleX) {
    this.regionScaleX = regionScaleX;
  }

  public float getRegionScaleY() {
    return regionScaleY;
  }

  public void setRegionScaleY(float regionScaleY) {
    this.regionScaleY = regionScaleY;
  }

  /**
   * Pooled parameters of one level: its padded size, its padding in source pixels and as a
   * fraction of the texture, the sampling and the source region it shows.
   */
  public static class MipMapParams {
    private static final ArrayDeque<MipMapParams> POOL = new ArrayDeque<>();

    private int width, height, sampling = 1;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private float uvPaddingLeft, uvPaddingTop, uvPaddingRight, uvPaddingBottom;
    private final FrameRect region = FrameRect.permanent();

    public static MipMapParams obtain() {
      MipMapParams params;
      synchronized (POOL) {
        params = POOL.poll();
      }
      return params != null ? params : new MipMapParams();
    }

    public void recycle() {
      width = height = 0;
      sampling = 1;
      paddingLeft = paddingTop = paddingRight = paddingBottom = 0;
      uvPaddingLeft = uvPaddingTop = uvPaddingRight = uvPaddingBottom = 0f;
      region.setEmpty();
      synchronized (POOL) {
        POOL.push(this);
      }
    }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getSampling() { return sampling; }
    public void setSampling(int sampling) { this.sampling = sampling; }
    public int getPaddingLeft() { return paddingLeft; }
    public void setPaddingLeft(int paddingLeft) { this.paddingLeft = paddingLeft; }
    public int getPaddingTop() { return paddingTop; }
    public void setPaddingTop(int paddingTop) { this.paddingTop = paddingTop; }
    public int getPaddingRight() { return paddingRight; }
    public void setPaddingRight(int paddingRight) { this.paddingRight = paddingRight; }
    public int getPaddingBottom() { return paddingBottom; }
    public void setPaddingBottom(int paddingBottom) { this.paddingBottom = paddingBottom; }
    public float getUvPaddingLeft() { return uvPaddingLeft; }
    public void setUvPaddingLeft(float uvPaddingLeft) { this.uvPaddingLeft = uvPaddingLeft; }
    public float getUvPaddingTop() { return uvPaddingTop; }
    public void setUvPaddingTop(float uvPaddingTop) { this.uvPaddingTop = uvPaddingTop; }
    public float getUvPaddingRight() { return uvPaddingRight; }
    public void setUvPaddingRight(float uvPaddingRight) { this.uvPaddingRight = uvPaddingRight; }
    public float getUvPaddingBottom() { return uvPaddingBottom; }
    public void setUvPaddingBottom(float uvPaddingBottom) { this.uvPaddingBottom = uvPaddingBottom; }
    public FrameRect getRegion() { return region; }
  }
}
