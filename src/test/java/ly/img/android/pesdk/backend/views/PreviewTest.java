/*
 * Drives the photo editor's preview on a black 400x200 PNG shown in a 200x100 viewport. One test
 * runs the operation chain through a Renderer. Two tests draw through an EditorView that is
 * attached to an activity by way of EditorContext. All three work on the state handler that setUp
 * fills with the source and viewport and that tearDown releases. The view tests idle the main
 * looper so that posted work runs before they check the drawn pixels or the invalidation flag.
 */
package ly.img.android.pesdk.backend.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.AppContext;
import config.OperationConfig;
import ly.img.android.opengl.textures.GlImageTexture;
import ly.img.android.pesdk.backend.model.config.CropAspect;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.Renderer;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxOperation;
import ly.img.android.pesdk.utils.ClassUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {

  /**
   * Holds the source PNG; JUnit deletes the folder after each test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private StateHandler handler;

  @Before
  public void setUp() throws Exception {
    handler = new StateHandler(AppContext.get(), new PhotoEditorSettingsList());
    File file = folder.newFile();
    // The stream is closed before the file's URI is set as the source, so the PNG is complete when
    // it is loaded.
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap image = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
      image.eraseColor(Color.BLACK);
      image.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    handler.getStateModel(LoadSettings.class).setSource(Uri.fromFile(file));
    // The viewport is half the image's size in each direction, so the loaded preview texture is
    // expected at 200x100 rather than 400x200.
    handler.getStateModel(EditorShowState.class).setViewport(0, 0, 200, 100);
  }

  @After
  public void tearDown() {
    handler.release();
  }

  @Test
  public void thePreviewChainRunsEveryOperationOnTheGlStandIn() {
    // Resolves OperationConfig.roxOperations into RoxOperation classes in list order; copyOf below
    // keeps all of them except the last.
    Class<? extends RoxOperation>[] all = ClassUtils.recursiveClassArrayLoad(OperationConfig.roxOperations, RoxOperation.class);
    // The last step, RoxSaveOperation, asks for its source outside preview mode.
    Class<? extends RoxOperation>[] chain = java.util.Arrays.copyOf(all, all.length - 1);

    // Every operation has work to do: no step passes its source through.
    ColorAdjustmentSettings adjustments = handler.getStateModel(ColorAdjustmentSettings.class);
    adjustments.setBrightness(0.2f);
    adjustments.setClarity(0.5f);
    adjustments.setSharpness(0.5f);
    handler.getStateModel(FocusSettings.class).setFocusMode(FocusSettings.MODE.RADIAL);
    // A 1:1 crop on the 2:1 image gives the transform step a real crop to apply.
    handler.getStateModel(TransformSettings.class).setAspect(new CropAspect("square", 1, 1, false, true));

    Renderer renderer = new Renderer(handler, false);
    renderer.setOperations(chain);
    renderer.render(true);

    // The chain starts with the loaded image at the size the stage shows it.
    GlImageTexture loaded = RoxLoadOperation.getPreviewTexture();
    // getPreviewTexture is read from the class, not from an instance, so this sees the texture
    // left by the render just run.
    assertNotNull(loaded);
    assertEquals(200, loaded.getTextureWidth());
    assertEquals(100, loaded.getTextureHeight());
  }

  @Test
  public void theViewDrawsTheImageAndTheOpenCropOverlay() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // EditorContext wraps the activity and supplies the handler that setUp filled with the source
    // and viewport.
    EditorView view = new EditorView(new EditorContext(activity, handler));
    activity.setContentView(view);
    // Laying the view out at the viewport's 200x100 gives it the stage size that the pixel checks
    // below assume.
    view.layout(0, 0, 200, 100);
    handler.getStateModel(TransformSettings.class).setInEditMode(true);
    // Idling lets the edit-mode change reach the view before it is drawn.
    shadowOf(Looper.getMainLooper()).idle();

    Bitmap screen = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(screen));
    // The image (opaque black) fills the stage; the crop frame's corner marks are drawn in white.
    assertEquals(Color.BLACK, screen.getPixel(100, 50));
    // (0, 5) is on the left edge near the top, where one of the crop frame's corner marks falls.
    assertEquals(Color.WHITE, screen.getPixel(0, 5));
  }

  @Test
  public void anAdjustmentChangeRequestsANewFrame() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    EditorView view = new EditorView(new EditorContext(activity, handler));
    activity.setContentView(view);
    // A first frame is rendered and the queue is drained, then the flag is cleared, so only the
    // contrast change below can set it again.
    view.renderFrame();
    shadowOf(Looper.getMainLooper()).idle();
    shadowOf(view).clearWasInvalidated();

    handler.getStateModel(ColorAdjustmentSettings.class).setContrast(0.3f);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(shadowOf(view).wasInvalidated());
  }
}
