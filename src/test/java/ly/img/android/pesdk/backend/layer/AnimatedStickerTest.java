/*
 * Drives an AnimatedStickerGlLayer frame by frame without a GPU. The UploadedFrame shadow replaces
 * GLUtils.texImage2D and keeps a copy of each uploaded bitmap; frameAt moves the video's clock,
 * clears that copy, draws the layer once and returns a pixel of whatever was uploaded. The test
 * copies a two-frame GIF resource into a temporary file, adds it as a sticker layer, and reads the
 * uploaded colour at chosen times while the video plays and then while it is paused.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.AppContext;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.StickerAsset;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList;
import yj.TextureRequestPool;

/**
 * A GIF sticker in the video editor: its layer uploads the GIF's frame of the video's time (a red
 * frame, then a blue one, 100 ms each) to the GL texture, where the GL stand-in hands it to
 * GLUtils.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AnimatedStickerTest.UploadedFrame.class)
public class AnimatedStickerTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Keeps the last picture uploaded to a texture. */
  @Implements(GLUtils.class)
  public static class UploadedFrame {
    /**
     * Static, so the shadow and the test share it; frameAt and the paused check reset it to null
     * before each draw.
     */
    static Bitmap last;

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
      // A copy is kept so the checked pixels don't depend on what the layer does with its own
      // bitmap after the upload.
      last = bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
  }

  private int frameAt(AnimatedStickerGlLayer layer, VideoState video, long timeInMs) throws Exception {
    // Milliseconds times 1,000,000: 150 ms becomes 150,000,000.
    video.setCurrentTime(timeInMs * 1000000);
    // If the draw uploads nothing, getPixel below fails on null instead of reading a frame left
    // over from an earlier draw.
    UploadedFrame.last = null;
    assertTrue(layer.glDrawLayer(TextureRequestPool.obtain()));
    // The point (1, 1) lies inside the 4-pixel-wide sprite.
    return UploadedFrame.last.getPixel(1, 1);
  }

  @Test
  public void aGifStickerPlaysItsFramesWithTheVideo() throws Exception {
    File gif = folder.newFile("sticker.gif");
    // The GIF is copied out of the test resources so that ImageSource can open it through a file
    // Uri.
    try (InputStream in = getClass().getResourceAsStream("two-frames.gif")) {
      Files.copy(in, gif.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    StateHandler handler = new StateHandler(AppContext.get(), new VideoEditorSettingsList());
    ImageStickerLayerSettings sticker = new ImageStickerLayerSettings(new StickerAsset("gif", ImageSource.create(Uri.fromFile(gif)), StickerAsset.StickerOptions.NO_OPTIONS));
    handler.getStateModel(LayerListSettings.class).addLayer(sticker);
    AnimatedStickerGlLayer layer = (AnimatedStickerGlLayer) sticker.getLayer();
    VideoState video = handler.getStateModel(VideoState.class);
    // Playback must be running for frames to be uploaded; the paused check at the end expects no
    // upload once it stops.
    video.play();

    assertEquals(Color.RED, frameAt(layer, video, 0));
    assertEquals(4, layer.getSpriteWidth());
    // 150 ms falls in the second 100 ms frame, which runs from 100 to 200 ms.
    assertEquals(Color.BLUE, frameAt(layer, video, 150));
    // The GIF loops: 250 ms is 50 ms into the red frame again.
    assertEquals(Color.RED, frameAt(layer, video, 250));

    // Paused, the frame shown stays.
    video.pause();
    // 150 ms lies in the blue frame, yet the draw is expected to succeed while last stays null, so
    // no new frame is uploaded.
    video.setCurrentTime(150 * 1000000L);
    UploadedFrame.last = null;
    assertTrue(layer.glDrawLayer(TextureRequestPool.obtain()));
    assertEquals(null, UploadedFrame.last);
  }
}
