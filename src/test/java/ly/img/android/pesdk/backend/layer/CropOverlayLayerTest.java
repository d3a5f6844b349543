/*
 * Tests the crop handles of CropOverlayLayer on a 400 x 200 image shown in a stage of the same
 * size. setUp loads the image, takes the layer from TransformSettings and runs attach, size, image
 * rect and activation on it, in that order, before any touch. drag sends a down, one move and an
 * up through send, and assertCrop compares TransformSettings' crop rect with the expected corners.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;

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
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.PooledMotionEvent;
import transform.FrameRect;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropOverlayLayerTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private StateHandler handler;
  private TransformSettings transform;
  private CropOverlayLayer layer;

  @Before
  public void setUp() throws Exception {
    handler = new StateHandler(AppContext.get(), new PhotoEditorSettingsList());
    File file = folder.newFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    handler.getStateModel(LoadSettings.class).setSource(Uri.fromFile(file));
    // The stage is as big as the image, so screen and image coordinates are the same.
    handler.getStateModel(EditorShowState.class).setViewport(0, 0, 400, 200);
    transform = handler.getStateModel(TransformSettings.class);

    layer = (CropOverlayLayer) transform.getLayer();
    layer.onAttached();
    layer.onSizeChanged(400, 200);
    layer.setImageRect(new Rect(0, 0, 400, 200));
    layer.onActivated();
  }

  @After
  public void tearDown() {
    handler.release();
  }

  private void drag(float fromX, float fromY, float toX, float toY) {
    send(MotionEvent.ACTION_DOWN, fromX, fromY);
    send(MotionEvent.ACTION_MOVE, toX, toY);
    send(MotionEvent.ACTION_UP, toX, toY);
  }

  private void send(int action, float x, float y) {
    // One pointer at (x, y), with zero down time, event time and meta state.
    MotionEvent nativeEvent = MotionEvent.obtain(0, 0, action, x, y, 0);
    PooledMotionEvent event = PooledMotionEvent.obtain(nativeEvent);
    layer.onMotionEvent(event);
    // Both the pooled wrapper and the native event are recycled once the layer has handled them.
    event.recycle();
    nativeEvent.recycle();
  }

  private void assertCrop(float left, float top, float right, float bottom) {
    FrameRect crop = transform.getCropRect();
    // A delta of 1 px absorbs float rounding in the computed crop.
    assertEquals(left, crop.left, 1f);
    assertEquals(top, crop.top, 1f);
    assertEquals(right, crop.right, 1f);
    assertEquals(bottom, crop.bottom, 1f);
    // The rect returned by getCropRect is recycled once it has been read.
    crop.recycle();
  }

  @Test
  public void draggingACornerHandleMovesThatCornerByTheFingersWay() {
    // (398, 198) is 2 px inside the bottom right corner; moving by (-98, -48) takes that corner
    // from (400, 200) to (302, 152), while the top left stays at (0, 0).
    drag(398, 198, 300, 150);
    assertCrop(0, 0, 302, 152);
  }

  @Test
  public void aHandleDraggedOutOfTheImageStopsOnItsEdgeTowardTheOppositeCorner() {
    // The top left handle would reach (-82, 48); it stops where its line to the bottom right
    // corner (400, 200) meets the left edge: y = 48 + 82 * 152 / 482.
    drag(2, 2, -80, 50);
    // Only the top left corner moves: its x is held at 0 and its y is 48 + 25.86 = 73.86, while
    // the right and bottom edges stay at 400 and 200.
    assertCrop(0, 73.86f, 400, 200);
  }

  @Test
  public void aTouchFarFromEveryCornerGrabsNoHandle() {
    // The centre (200, 100) is 100 px from the top and bottom edges and about 224 px from each
    // corner; for it findNearestEdge is expected to return null.
    assertEquals(null, layer.findNearestEdge(FrameRect.obtain(0, 0, 400, 200), new float[]{200, 100}));
  }
}
