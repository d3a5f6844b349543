/*
 * Robolectric tests of the GL wrappers. The first records draws into a GlFrameBufferTexture: it
 * sizes the buffer from an image texture, draws an adjust program and then a radial blur over a
 * three-level virtual mip-map stack after a resize, and checks the sizes and handles. Within each
 * recording, startRecord comes first, then the program and its uniforms, then draw, then
 * stopRecord. The second test checks that TextureRequestPool derives its size from the region and
 * the sampling, that copies compare equal, and that the preview mode takes part in that equality.
 */
package ly.img.android.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ly.img.android.opengl.textures.GlImageTexture;
import ly.img.android.opengl.textures.GlVirtualMipMapTexture;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramRadialBlur;
import programs.GlProgramAdjust;
import textures.GlFrameBufferTexture;
import transform.FrameRect;
import yj.TextureRequestPool;

@RunWith(RobolectricTestRunner.class)
public class GlWrappersTest {

  @Test
  public void programsCompileSetUniformsAndDrawIntoAResizedFrameBuffer() {
    GlImageTexture source = GlImageTexture.LINEAR();
    source.setBitmap(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
    GlFrameBufferTexture target = new GlFrameBufferTexture();
    // The frame buffer takes its size from the 64 by 32 bitmap behind the source texture.
    target.adjustSizeTo(source);
    assertEquals(64, target.getTextureWidth());

    GlProgramAdjust adjust = new GlProgramAdjust();
    target.startRecord(true, 0xFF000000);
    adjust.useProgram();
    adjust.setImage(source);
    adjust.setGamma(1.2f);
    adjust.setColorMatrix(new ColorMatrix());
    adjust.draw();
    target.stopRecord();
    // Non-zero handles show that the program and the texture were created.
    assertNotEquals(0, adjust.getHandle());
    assertNotEquals(0, target.getTextureHandle());

    // A blur reads every level of a virtual mip-map stack through its generated shader.
    GlVirtualMipMapTexture stack = new GlVirtualMipMapTexture();
    stack.setMipMapLevels(3);
    GlProgramRadialBlur blur = new GlProgramRadialBlur();
    blur.setupSource(GlVirtualMipMapTexture.TextureChoice.TEXTURE_CHOICE, stack.getMipMapLevels());
    // The size changes to 32 by 16 before the next recording, and the height is checked
    // afterwards.
    target.changeSize(32, 16);
    target.startRecord(true, 0);
    blur.setUniformCenter(10f, 10f);
    blur.setUniformImage(stack);
    blur.draw();
    target.stopRecord();
    assertEquals(16, target.getTextureHeight());
    assertNotEquals(0, blur.getHandle());
  }

  @Test
  public void requestSizeFollowsRegionAndSamplingAndCopiesAreEqualForCacheReuse() {
    FrameRect region = FrameRect.obtain(0f, 0f, 1000f, 500f);
    // Sampling 4 divides the 1000 by 500 region to give 250 by 125.
    TextureRequestPool request = TextureRequestPool.obtain().setRegion(region).setSampling(4);
    assertEquals(250, request.getWidth());
    assertEquals(125, request.getHeight());

    TextureRequestPool copy = TextureRequestPool.obtain(request);
    assertEquals(request, copy);
    // The preview mode takes part in equality: turning it off on the copy makes the two differ,
    // while the original keeps its value, which was never set and is expected to be true.
    copy.setPreviewMode(false);
    assertNotEquals(request, copy);
    assertTrue(request.isPreviewMode());

    // Every obtained object is recycled, the region after the requests that were given it.
    copy.recycle();
    request.recycle();
    region.recycle();
  }
}
