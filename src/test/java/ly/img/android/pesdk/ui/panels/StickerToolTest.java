package ly.img.android.pesdk.ui.panels;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.editor.setup.EditorSetup;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorContext;
import ly.img.android.pesdk.backend.views.EditorView;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * The sticker tool on an editor state with a loaded image, shown in the editor's view: a sticker
 * picked from the list lands on the image in the ink colour picked next, a drag on the view
 * moves it and a tap selects the sticker it hits. The screenshot is target/sticker.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerToolTest {
  private StateHandler stateHandler;
  private Activity activity;
  private FrameLayout container;
  private EditorView editorView;

  @Before
  public void setUp() throws Exception {
    SettingsList settingsList = new PhotoEditorSettingsList();
    EditorSetup.configure(settingsList);
    File image = new File("target/sticker-input.png");
    Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.rgb(0x64, 0xB5, 0xF6));
    try (FileOutputStream out = new FileOutputStream(image)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    settingsList.getSettings(LoadSettings.class).setSource(Uri.fromFile(image));

    activity = Robolectric.buildActivity(Activity.class).setup().get();
    stateHandler = new StateHandler(activity, settingsList);
    stateHandler.getStateModel(LayerListSettings.class).setup();
    container = new FrameLayout(activity);
    editorView = new EditorView(new EditorContext(activity, stateHandler));
    container.addView(editorView);
    activity.setContentView(container);
    shadowOf(getMainLooper()).idle();
    stateHandler.getStateModel(EditorShowState.class).setViewport(0, 0, editorView.getWidth(), editorView.getHeight());
    idle();
  }

  /** Lets the main thread and the worker (panel layouts, sticker pictures) finish. */
  private void idle() throws InterruptedException {
    for (int i = 0; i < 30; i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
    }
  }

  /** Shows the current tool's panel as the editor does; panels inflate off the main thread. */
  private AbstractToolPanel showCurrentPanel() throws InterruptedException {
    AbstractToolPanel panel = stateHandler.getStateModel(UiStateMenu.class).getCurrentPanel();
    panel.attach(container);
    for (int i = 0; i < 1000 && !panel.isInitiated(); i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
    }
    idle();
    return panel;
  }

  private void click(AbstractToolPanel panel, int index) throws InterruptedException {
    RecyclerView list = panel.getPanelView().findViewById(R.id.imgly_ui_option_list);
    list.scrollToPosition(index);
    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    list.findViewHolderForAdapterPosition(index).itemView.performClick();
    idle();
  }

  /** Picks the first sticker (a solid circle) from the sticker tool. */
  private ImageStickerLayerSettings addSticker() throws InterruptedException {
    stateHandler.getStateModel(UiStateMenu.class).openToolById("imgly_tool_sticker_selection");
    click(showCurrentPanel(), 0);
    return (ImageStickerLayerSettings) stateHandler.getStateModel(LayerListSettings.class).getSelected();
  }

  private Bitmap screenshot(String name) throws Exception {
    View window = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return bitmap;
  }

  @Test
  public void aPickedStickerLandsOnTheImageInThePickedInkColour() throws Exception {
    ImageStickerLayerSettings sticker = addSticker();
    assertTrue(stateHandler.getStateModel(LayerListSettings.class).getLayerSettingsList().contains(sticker));
    assertEquals("imgly_sticker_shape_circle", sticker.getCurrentConfig().getId());

    // The options of a solid sticker: replace, then its ink colour, whose panel lists the colours.
    AbstractToolPanel options = showCurrentPanel();
    assertTrue(options instanceof StickerOptionToolPanel);
    click(options, 1);
    AbstractToolPanel colours = showCurrentPanel();
    assertTrue(colours instanceof ColorOptionStickerInkToolPanel);
    click(colours, 3);
    assertEquals(0xFFFF9933, sticker.getInkColor());
    assertEquals(ImageStickerLayerSettings.FillMode.SOLID, sticker.getFillMode());

    // The circle, in the ink colour, covers the centre of the image on the screen.
    Bitmap screen = screenshot("sticker");
    Rect image = stateHandler.getStateModel(EditorShowState.class).getImageRect();
    int[] at = new int[2];
    editorView.getLocationInWindow(at);
    assertEquals(0xFFFF9933, screen.getPixel(at[0] + image.centerX(), at[1] + image.centerY()));
    assertEquals(Color.rgb(0x64, 0xB5, 0xF6), screen.getPixel(at[0] + image.left + 5, at[1] + image.top + 5));
  }

  @Test
  public void aDuplicateIsASecondStickerOfItsOwn() throws Exception {
    ImageStickerLayerSettings sticker = addSticker();
    AbstractToolPanel options = showCurrentPanel();
    LayerListSettings layers = stateHandler.getStateModel(LayerListSettings.class);
    int count = layers.getLayerSettingsList().size();
    // A solid sticker's options: replace, ink, flip H, flip V, to front, duplicate, delete.
    click(options, 5);
    ImageStickerLayerSettings copy = (ImageStickerLayerSettings) layers.getSelected();
    assertEquals(count + 1, layers.getLayerSettingsList().size());
    assertTrue(copy != sticker && copy.getLayer() != sticker.getLayer());

    click(options, 2);
    assertTrue(copy.isHorizontalFlipped());
    assertTrue(!sticker.isHorizontalFlipped());
    click(options, 6);
    assertEquals(count, layers.getLayerSettingsList().size());
    assertTrue(layers.getLayerSettingsList().contains(sticker));
  }

  /** A touch from one place on the editor's view to another; a tap where both are the same. */
  private void touch(float x, float y, float toX, float toY) throws InterruptedException {
    long time = SystemClock.uptimeMillis();
    editorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
    if (x != toX || y != toY) editorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_MOVE, toX, toY, 0));
    editorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, toX, toY, 0));
    idle();
  }

  @Test
  public void aDragOnTheSelectedStickerMovesIt() throws Exception {
    ImageStickerLayerSettings sticker = addSticker();
    Rect image = stateHandler.getStateModel(EditorShowState.class).getImageRect();
    touch(image.centerX(), image.centerY(), image.centerX() + image.width() / 4f, image.centerY());

    // A quarter of the image's width on the screen is a quarter of it on the image.
    assertEquals(0.75, sticker.getStartScreenX(), 0.01);
    assertEquals(0.5, sticker.getStartScreenY(), 0.01);
  }

  @Test
  public void aTapSelectsTheStickerItHitsAndOnTheBarePictureNone() throws Exception {
    ImageStickerLayerSettings first = addSticker();
    Rect image = stateHandler.getStateModel(EditorShowState.class).getImageRect();
    touch(image.centerX(), image.centerY(), image.centerX() - image.width() / 4f, image.centerY());
    LayerListSettings layers = stateHandler.getStateModel(LayerListSettings.class);
    UiStateMenu menuState = stateHandler.getStateModel(UiStateMenu.class);

    // The top right corner is bare: nothing is selected and the main menu shows.
    touch(image.right - 5, image.top + 5, image.right - 5, image.top + 5);
    assertNull(layers.getSelected());
    assertEquals("imgly_tool_mainmenu", menuState.getCurrentTool().getId());

    // A second sticker in the middle; left of it only the first one lies.
    ImageStickerLayerSettings second = addSticker();
    assertNotSame(first, second);
    touch(image.left + image.width() / 10f, image.centerY(), image.left + image.width() / 10f, image.centerY());
    assertSame(first, layers.getSelected());
    assertEquals("imgly_tool_sticker_options", menuState.getCurrentTool().getId());
    touch(image.centerX(), image.centerY(), image.centerX(), image.centerY());
    assertSame(second, layers.getSelected());
  }
}
