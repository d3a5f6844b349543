/*
 * Checks how FrameLayer draws its UI over a 400 x 300 stage that shows a 400 x 200 image, and how
 * a drag affects the editor's shown flag. The test draws the layer into a bitmap the size of the
 * stage and samples pixels above, below and inside the image. It then sends a down and a move at
 * the stage centre, reads EditorShowState.isShown, and reads it again after the layer is
 * deactivated.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.AppContext;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.PooledMotionEvent;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameLayerTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private void send(FrameLayer layer, int action) {
    // Every event lands at (200, 150), the centre of the stage and of the image.
    MotionEvent nativeEvent = MotionEvent.obtain(0, 0, action, 200, 150, 0);
    PooledMotionEvent event = PooledMotionEvent.obtain(nativeEvent);
    layer.onMotionEvent(event);
    event.recycle();
    nativeEvent.recycle();
  }

  @Test
  public void darkensTheStageAroundTheCropAndShowsTheWholeImageWhileDragged() throws Exception {
    StateHandler handler = new StateHandler(AppContext.get(), new PhotoEditorSettingsList());
    File file = folder.newFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    handler.getStateModel(LoadSettings.class).setSource(Uri.fromFile(file));
    // The 400 x 200 image fits the 400 x 300 stage 50 px below its top.
    EditorShowState showState = handler.getStateModel(EditorShowState.class);
    showState.setViewport(0, 0, 400, 300);
    FrameLayer layer = (FrameLayer) handler.getStateModel(FrameSettings.class).getLayer();
    layer.onActivated();

    Bitmap stage = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    layer.onDrawUI(new Canvas(stage));
    // The image covers y 50 to 250, so y 40 and y 260 fall in the bands above and below it, which
    // are painted opaque black.
    assertEquals(Color.BLACK, stage.getPixel(200, 40));
    assertEquals(Color.BLACK, stage.getPixel(200, 260));
    // Inside the image nothing is drawn: the pixel keeps the new bitmap's 0, fully transparent,
    // even 2 px from the left edge at (2, 60).
    assertEquals(0, stage.getPixel(200, 150));
    assertEquals(0, stage.getPixel(2, 60));

    send(layer, MotionEvent.ACTION_DOWN);
    send(layer, MotionEvent.ACTION_MOVE);
    // While the drag is under way shown is false; deactivating the layer sets it back to true.
    assertFalse(showState.isShown());
    layer.onDeactivated();
    assertTrue(showState.isShown());
    handler.release();
  }
}
