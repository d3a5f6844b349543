/*
 * Checks that state changes reach rendering code. A horizontal flip in TransformSettings must make
 * an attached text layer ask the UI view for a redraw, and a FilterPreviewView must read a
 * ColorLut's image when it draws a frame with that filter. Each test gets a fresh photo
 * StateHandler from setUp and releases it in tearDown. png writes a solid-colour PNG of a given
 * size into the temporary folder, used both as the editor's source and as the LUT image.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.AppContext;
import filter.ColorLut;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.TextStyleConfig;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.Renderer;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;
import ly.img.android.pesdk.ui.panels.FilterPreviewView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderEventsTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private StateHandler handler;

  @Before
  public void setUp() {
    handler = new StateHandler(AppContext.get(), new PhotoEditorSettingsList());
  }

  @After
  public void tearDown() {
    handler.release();
  }

  private Uri png(int width, int height) throws Exception {
    File file = folder.newFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      image.eraseColor(0xFF336699);
      image.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return Uri.fromFile(file);
  }

  /** The editor's UI view; counts the redraws that layers ask for. */
  private static class UiView extends View {
    int invalidations;

    UiView(Context context) {
      super(context);
    }

    /**
     * Replaces the View behaviour with a counter, so nothing is redrawn and each request is only
     * counted.
     */
    @Override
    public void postInvalidate() {
      invalidations++;
    }
  }

  @Test
  public void aFlipOfTheImageReachesTheTextLayer() {
    UiView view = new UiView(AppContext.get());
    handler.getStateModel(EditorShowState.class).setAttachedUiView(view);
    TextLayerSettings text = handler.createSettings(TextLayerSettings.class, TextStyleConfig.NO_CONFIG);
    handler.getStateModel(LayerListSettings.class).addLayer(text);
    // onAttached is expected to return true before any event is sent to the layer.
    assertTrue(text.getLayer().onAttached());
    // Running the main looper first flushes work queued by attaching, and the count is then reset,
    // so only redraws caused by the flip are counted.
    shadowOf(Looper.getMainLooper()).idle();
    view.invalidations = 0;

    handler.getStateModel(TransformSettings.class).flipHorizontal(true);
    // Redraw requests may be posted to the main looper, so it runs again before the count is
    // checked.
    shadowOf(Looper.getMainLooper()).idle();

    // FlipTransformTargetB.onHorizontalFlipChanged redraws the layer.
    assertTrue(view.invalidations > 0);
  }

  /** Draws one frame on the calling thread. */
  private static class Preview extends FilterPreviewView {
    Preview(Context context) {
      super(context);
    }

    /**
     * Calls onDrawGl directly on the test thread, so the frame is drawn before drawFrame returns.
     */
    void drawFrame() {
      onDrawGl();
    }
  }

  @Test
  public void theFilterPreviewSetsUpTheLutProgramFromAColorLut() throws Exception {
    handler.getStateModel(LoadSettings.class).setSource(png(40, 20));
    handler.getStateModel(EditorShowState.class).setViewport(0, 0, 40, 20);
    // A renderer with only RoxLoadOperation renders once so that a preview texture exists before
    // the filter preview draws; the assertion below checks it.
    Renderer renderer = new Renderer(handler, false);
    renderer.setOperations(RoxLoadOperation.class);
    renderer.render(true);
    assertNotNull(RoxLoadOperation.getPreviewTexture());

    // The LUT image is 512 x 512, the size getTextureSize is expected to report after the draw.
    ColorLut lut = new ColorLut("lut", ImageSource.create(png(512, 512)), 8, 8);
    Preview preview = new Preview(AppContext.get());
    preview.setFilter(lut);
    // One frame drawn with the filter set is expected to read the LUT image and set up its
    // program.
    preview.drawFrame();

    // The LUT image was read for the program: its size became the LUT's texture size.
    assertEquals(512, lut.getTextureSize());
  }
}
