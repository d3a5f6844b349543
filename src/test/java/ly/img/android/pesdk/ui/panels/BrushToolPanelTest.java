/*
 * Drives the brush panel and its colour panel through their real views in a Robolectric activity
 * with native graphics. setUp configures the settings list through the editor setup, builds the
 * state handler, sets up the layer list and makes a FrameLayout the content view that every panel
 * attaches to. openBrush attaches the main menu's panel, taps its brush item and attaches the
 * panel that then becomes current, keeping its view in toolView for later clicks; the colour test
 * reassigns toolView in the same way. Strokes go to an EditorView added beneath the panels, and
 * the painting is read through the brush settings under the chunk list's lock.
 */
package ly.img.android.pesdk.ui.panels;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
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
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.KeyedItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.ui.widgets.colorpicker.ColorPickerView;
import ly.img.android.pesdk.utils.ImageTransformContext;
import ly.img.android.pesdk.backend.views.EditorContext;
import ly.img.android.pesdk.backend.views.EditorView;
import paint.Painting;
import paint.TextChunk;
import textpath.PathTextRenderer;

/**
 * The brush and its colour panel, opened from the main menu's tool stack and driven through their
 * own listeners; strokes reach the painting through touches on the brush layer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrushToolPanelTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private StateHandler stateHandler;
  private Activity activity;
  private FrameLayout container;
  private BrushSettings settings;
  /**
   * The view of the panel attached last; list lookups in the tests go through it.
   */
  private View toolView;

  @Before
  public void setUp() {
    SettingsList settingsList = new PhotoEditorSettingsList();
    EditorSetup.configure(settingsList);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    stateHandler = new StateHandler(activity, settingsList);
    stateHandler.getStateModel(LayerListSettings.class).setup();
    container = new FrameLayout(activity);
    activity.setContentView(container);
    settings = stateHandler.getStateModel(BrushSettings.class);
  }

  /** Attaches a panel as the editor's tool container does; it inflates off the main thread. */
  private View attach(AbstractToolPanel panel) throws InterruptedException {
    View view = panel.attach(container);
    // Polls for at most about ten seconds, 1000 rounds of a 10 ms sleep, idling the main looper
    // each round so the result of the off-thread inflation can be delivered.
    for (int i = 0; i < 1000 && !panel.isInitiated(); i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
    }
    // Advances the looper clock by a second so tasks and animations posted within that time run
    // before the view is used.
    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    return view;
  }

  /** The brush opens by a tap on its main-menu item. */
  private AbstractToolPanel openBrush() throws InterruptedException {
    UiStateMenu menuState = stateHandler.getStateModel(UiStateMenu.class);
    HorizontalListView tools = attach(menuState.getCurrentPanel()).findViewById(R.id.imgly_ui_option_list);
    ItemAdapter adapter = (ItemAdapter) tools.getAdapter();
    for (int i = 0; i < adapter.getItemCount(); i++) {
      // Taps every item keyed as the brush; if none exists, no tap happens, the current panel
      // stays the main menu and the type check in the test fails.
      if ("imgly_tool_brush".equals(((KeyedItem) adapter.getItem(i)).getKey())) click(tools, i);
    }
    // Read after the tap, since the tap is what makes the brush panel current.
    AbstractToolPanel panel = menuState.getCurrentPanel();
    toolView = attach(panel);
    return panel;
  }

  /** Taps the item at the position of a list, laid out wide enough to show all its items. */
  private void click(ViewGroup list, int index) {
    // Runs pending main-thread work first, so the list's children reflect the latest data before
    // they are measured.
    shadowOf(getMainLooper()).idle();
    // Measured 2000 pixels wide and at most 200 high, every item gets a child, so the child index
    // equals the item index.
    list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
    list.layout(0, 0, 2000, list.getMeasuredHeight());
    list.getChildAt(index).performClick();
    // Lets work posted by the click handler run before the caller checks its effects.
    shadowOf(getMainLooper()).idle();
  }

  private void touch(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    // Down time and event time are equal and meta state is zero; the event goes straight to
    // onTouchEvent, skipping touch dispatch.
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    view.onTouchEvent(event);
    event.recycle();
  }

  private int chunkCount() {
    // lock() returns the chunk list held; the finally block releases it even if reading the size
    // fails.
    Painting.ChunkList chunks = settings.getPainting().getPaintChunks().lock();
    try {
      return chunks.size();
    } finally {
      chunks.unlock();
    }
  }

  @Test
  public void aStrokeOfTheChosenSizeIsPaintedAndUndone() throws Exception {
    AbstractToolPanel panel = openBrush();
    assertTrue(panel instanceof BrushToolPanel);
    // Opening the brush puts its settings in the layer list and switches them to edit mode.
    assertTrue(stateHandler.getStateModel(LayerListSettings.class).getLayerSettingsList().contains(settings));
    assertTrue(settings.isInEditMode());

    // The size option, then the slider.
    click(toolView.findViewById(R.id.imgly_ui_option_list), 1);
    SeekSlider slider = toolView.findViewById(R.id.imgly_brush_seek_slider);
    // The listener is called directly with the slider's value; the test expects it stored
    // unchanged as the brush size.
    slider.getOnSeekBarChangeListener().onSeekChanged(slider, 0.1f);
    assertEquals(0.1f, settings.getBrushSize(), 0f);

    // The editor's view over a 720x400 image shown 1:1; it hands the touches to the brush layer.
    File file = folder.newFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap image = Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888);
      image.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    stateHandler.getStateModel(LoadSettings.class).setSource(Uri.fromFile(file));
    stateHandler.getStateModel(EditorShowState.class).setViewport(0, 0, 720, 400);
    EditorView editorView = new EditorView(new EditorContext(activity, stateHandler));
    // Index 0 puts the editor view first among the container's children, drawn beneath the panel
    // views.
    container.addView(editorView, 0, new FrameLayout.LayoutParams(720, 400));
    // Laid out at once at the image's size, so the touches below fall inside it.
    editorView.layout(0, 0, 720, 400);
    shadowOf(getMainLooper()).idle();
    // Down, move and up give the stroke three points, the count the clone is checked for below.
    touch(editorView, MotionEvent.ACTION_DOWN, 100, 100);
    touch(editorView, MotionEvent.ACTION_MOVE, 300, 200);
    touch(editorView, MotionEvent.ACTION_UP, 500, 100);
    // Runs the work that the end of the stroke posts within the next 100 ms of looper time.
    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

    assertEquals(1, chunkCount());
    TextChunk stroke = settings.getPainting().getPaintChunks().get(0);
    assertEquals(0.1f, stroke.getBrush().getSize(), 0f);
    assertEquals(settings.getBrushColor(), stroke.getBrush().getColor());
    // The touch point, in image coordinates, relative to the image.
    float[] touch = {100, 100};
    android.graphics.Matrix screenToImage = new android.graphics.Matrix();
    // Inverting the image-to-screen transformation maps the screen touch back into image pixels.
    stateHandler.getStateModel(EditorShowState.class).obtainImageToScreenUITransformation().invert(screenToImage);
    screenToImage.mapPoints(touch);
    // Stored points are fractions of the image size: were the transformation the identity, y 100
    // would map to 100 and be stored as 100 / 400 = 0.25.
    assertEquals(touch[1] / 400f, stroke.getPoints().getPoint(0, new float[2])[1], 1e-4f);

    // Taken before the undo, so the picture contains the stroke.
    screenshot(stroke);
    // The settings go to the editor in a parcel, strokes included.
    BrushSettings copy = (BrushSettings) settings.clone();
    // The clone carries the painted chunk and all three of its points.
    assertEquals(1, copy.getPainting().getPaintChunks().size());
    assertEquals(3, copy.getPainting().getPaintChunks().get(0).getPoints().size());

    // Undo in the quick option list.
    ViewGroup quickOptions = toolView.findViewById(R.id.imgly_brush_quick_option_list);
    // The sixth quick option is undo; it removes the only chunk.
    click(quickOptions, 5);
    assertEquals(0, chunkCount());

    // One tap: the stroke ends with the touch and is drawn as a dot.
    touch(editorView, MotionEvent.ACTION_DOWN, 200, 200);
    touch(editorView, MotionEvent.ACTION_UP, 200, 200);
    // After the undo the list was empty, so the tap's stroke is chunk 0.
    TextChunk dot = settings.getPainting().getPaintChunks().get(0);
    PathTextRenderer renderer = new PathTextRenderer(dot, new ImageTransformContext(new Rect(0, 0, 720, 400)));
    // A positive result shows the one-point stroke still yields geometry to draw.
    assertTrue(renderer.fillVertices(new android.graphics.Matrix(), 0f, new int[] {5000}) > 0f);
  }

  @Test
  public void theColourPanelSetsTheBrushColourFromListPickerAndPipetteAndReturnsToTheBrush() throws Exception {
    UiStateMenu menuState = stateHandler.getStateModel(UiStateMenu.class);
    AbstractToolPanel brush = openBrush();
    // The colour option, the last of the brush's options.
    click(toolView.findViewById(R.id.imgly_ui_option_list), 3);
    // Tapping the colour option makes the colour panel current; it is read and attached like the
    // brush.
    AbstractToolPanel panel = menuState.getCurrentPanel();
    toolView = attach(panel);
    assertTrue(panel instanceof ColorOptionBrushToolPanel);

    click(toolView.findViewById(R.id.imgly_ui_option_list), 2);
    // The third colour of the list sets this grey as the brush colour.
    assertEquals(0xFF7D7D7D, settings.getBrushColor());

    ColorPickerView picker = toolView.findViewById(R.id.imgly_ui_color_picker);
    picker.getListener().onColorPickerSelection(0xFF00FF00);
    assertEquals(0xFF00FF00, settings.getBrushColor());

    stateHandler.getStateModel(ColorPipetteState.class).setPipetteColor(0xFF123456, null);
    // The pipette state's change reaches the brush settings through the main looper, so it is
    // idled before the check.
    shadowOf(getMainLooper()).idle();
    assertEquals(0xFF123456, settings.getBrushColor());

    // Accept (the editor leaves the current tool) returns to the brush, the colour kept.
    menuState.leaveCurrentTool(false);
    assertEquals(brush, menuState.getCurrentPanel());
    assertEquals(0xFF123456, settings.getBrushColor());
  }

  /** The window with the stroke drawn over it the way the brush's canvas path draws it. */
  private void screenshot(TextChunk stroke) throws Exception {
    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    View window = activity.getWindow().getDecorView();
    // Measures and lays out the decor view again at its current size so the editor view added
    // after the last pass is drawn in place.
    window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
    window.layout(0, 0, window.getWidth(), window.getHeight());
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    window.draw(canvas);
    // Draws the stroke again directly onto the canvas, in a context of the 720x400 image with no
    // offset.
    new PathTextRenderer(stroke, new ImageTransformContext(new Rect(0, 0, 720, 400))).drawOnCanvas(canvas, 0f);
    // The path is relative to the working directory; the target directory must already exist, or
    // opening the stream throws.
    try (FileOutputStream out = new FileOutputStream("target/brush.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
