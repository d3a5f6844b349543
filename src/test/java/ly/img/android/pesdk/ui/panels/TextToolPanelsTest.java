/*
 * Builds a real editor state for each test from a solid-colour PNG written to a temporary folder.
 * It then opens text tools through UiStateMenu, drives them by calling their item listeners or
 * tapping their list rows, and checks the resulting layer settings. setUp shares the StateHandler
 * and the LayerListSettings, plus two views stacked in one root: the EditorView, sized to the 360
 * by 240 image and viewport, and the container that every opened panel attaches to. A tool must be
 * opened before its views are looked up in the container, and the main looper is idled after each
 * step so posted work lands before assertions.
 */
package ly.img.android.pesdk.ui.panels;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.editor.setup.EditorSetup;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.config.TextStyleConfig;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorContext;
import ly.img.android.pesdk.backend.views.EditorView;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.android.pesdk.ui.panels.item.IntegerItem;
import ly.img.android.pesdk.ui.panels.item.ObviLixInvertOption;
import ly.img.android.pesdk.ui.panels.item.ObviLixLayoutItem;

/**
 * The text tools, opened as the main menu opens them (UiStateMenu.openToolById) over an editor
 * view showing an image, and driven through their own listeners.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class TextToolPanelsTest {
  /**
   * Gives each test its own folder for the source image, removed after the test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Set fresh in setUp for every test; the helpers and tests read these fields instead of passing
   * them around.
   */
  private StateHandler stateHandler;
  private FrameLayout container;
  private LayerListSettings layers;
  private EditorView editorView;

  @Before
  public void setUp() throws Exception {
    // Configured before the StateHandler is built from the list, so the handler starts from the
    // configured settings.
    PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
    EditorSetup.configure(settingsList);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    stateHandler = new StateHandler(activity, settingsList);
    File file = folder.newFile("image.png");
    // The image has the same 360 by 240 size as the viewport and the editor view, so screen and
    // image share one scale, which the drag test relies on.
    Bitmap image = Bitmap.createBitmap(360, 240, Bitmap.Config.ARGB_8888);
    image.eraseColor(Color.rgb(40, 90, 150));
    try (FileOutputStream out = new FileOutputStream(file)) {
      image.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    stateHandler.getStateModel(LoadSettings.class).setSource(Uri.fromFile(file));
    stateHandler.getStateModel(EditorShowState.class).setViewport(0, 0, 360, 240);
    FrameLayout root = new FrameLayout(activity);
    editorView = new EditorView(new EditorContext(activity, stateHandler));
    // Added before the container, so the container and the panels in it draw above the editor view
    // in the FrameLayout.
    root.addView(editorView, new FrameLayout.LayoutParams(360, 240));
    container = new FrameLayout(activity);
    root.addView(container);
    activity.setContentView(root);
    layers = stateHandler.getStateModel(LayerListSettings.class);
  }

  /**
   * Opens the tool as the main menu does and attaches its panel to the container. It then polls up
   * to 1000 times at 10 ms, idling the main looper each round, until the panel reports it is
   * initiated. A further second of idle time lets follow-up work finish, and the assertion fails
   * the test if the panel never initiated within about ten seconds.
   */
  @SuppressWarnings("unchecked")
  private <T extends AbstractToolPanel> T open(String toolId) throws Exception {
    UiStateMenu menuState = stateHandler.getStateModel(UiStateMenu.class);
    menuState.openToolById(toolId);
    AbstractToolPanel panel = menuState.getCurrentPanel();
    panel.attach(container);
    for (int i = 0; i < 1000 && !panel.isInitiated(); i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
    }
    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    assertTrue(panel.isInitiated());
    // The cast is unchecked, so a wrong type parameter fails with a ClassCastException at the
    // caller's assignment, not here.
    return (T) panel;
  }

  /**
   * Idles a second so pending layout and drawing finish, then draws the whole window, editor view
   * and panel alike, and writes it as target/<name>.png; FileOutputStream throws if the target
   * folder does not exist.
   */
  private void screenshot(String name) throws Exception {
    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    View root = container.getRootView();
    Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(shot));
    try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  /** Types the words into the text tool and leaves it with the keyboard's Done key. */
  private TextLayerSettings addText(String words) throws Exception {
    open("imgly_tool_text");
    EditText input = container.findViewById(R.id.imgly_text_input);
    input.setText(words);
    input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    // The result is whatever layer is selected a second after Done, which the caller takes as the
    // new text layer.
    return (TextLayerSettings) layers.getSelected();
  }

  /**
   * Searches the text config's option list first, then its quick option list, so a value present
   * in both resolves to the option list's item; an absent value fails the test with an
   * AssertionError carrying it.
   */
  private IntegerItem option(int id) {
    for (IntegerItem item : stateHandler.getStateModel(UiConfigText.class).getOptionList()) {
      if (item.getValue() == id) return item;
    }
    for (IntegerItem item : stateHandler.getStateModel(UiConfigText.class).getQuickOptionList()) {
      if (item.getValue() == id) return item;
    }
    throw new AssertionError(id);
  }

  /** Taps the item of the value in the list; the item must be enabled to take the tap. */
  private void tap(int listId, int value) {
    // Idles first so the list has bound its latest data before its rows are read.
    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    RecyclerView list = container.findViewById(listId);
    List<?> items = ((ItemAdapter) list.getAdapter()).getData();
    // Skips entries that are not IntegerItem until one has the value; with no match, get runs past
    // the end and throws IndexOutOfBoundsException.
    int index = 0;
    while (!(items.get(index) instanceof IntegerItem) || ((IntegerItem) items.get(index)).getValue() != value) index++;
    // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the tapped
    // item must be among the rows the list has laid out.
    View item = list.findViewHolderForAdapterPosition(index).itemView;
    assertTrue(item.isEnabled());
    item.performClick();
    // Idling lets the click's posted work land before the caller asserts.
    shadowOf(getMainLooper()).idle();
  }

  @Test
  public void addTextPutsATextLayerOnTheImageAndTheOptionsChangeIt() throws Exception {
    TextLayerSettings text = addText("Hello words");
    List<AbsLayerSettings> list = layers.getLayerSettingsList();
    assertEquals(1, list.size());
    assertSame(text, list.get(0));
    assertEquals("Hello words", text.getStickerConfig().getText());
    // The new text is selected and its options are open.
    assertEquals("imgly_tool_text_options", stateHandler.getStateModel(UiStateMenu.class).getCurrentTool().getId());
    screenshot("imgly_tool_text");
    // The duration option is the video editor's alone.
    for (IntegerItem item : stateHandler.getStateModel(UiConfigText.class).getOptionList()) {
      assertTrue(item.getValue() != 13);
    }

    // Opened again by id so the test holds the options panel and calls its item listener directly
    // rather than tapping rows.
    TextOptionToolPanel options = open("imgly_tool_text_options");
    options.onItemClick(option(5));
    assertEquals(Paint.Align.RIGHT, text.getStickerConfig().getAlign());
    options.onItemClick(option(6));
    assertTrue(text.isHorizontalFlipped());
    // This quick option goes through its row instead of the listener, which also asserts the row
    // is enabled at this point.
    tap(R.id.quickOptionList, 11);
    assertEquals(false, text.isHorizontalFlipped());

    // list is the live layer list, so its size follows later additions and removals; after option
    // 9 it holds a second layer, and that one is selected instead of the first text.
    options.onItemClick(option(9));
    assertEquals(2, list.size());
    assertNotSame(text, layers.getSelected());
    // refresh runs before the next option so the panel acts on the newly selected layer; option 8
    // then brings the list back to one layer.
    options.refresh();
    options.onItemClick(option(8));
    assertEquals(1, list.size());

    // The third font of the config; the first text is selected again so the font tool's change
    // lands on it and can be checked there.
    FontItem font = (FontItem) stateHandler.getStateModel(UiConfigText.class).getFontList().get(2);
    layers.setSelected(text);
    shadowOf(getMainLooper()).idle();
    TextFontOptionToolPanel fonts = open("imgly_tool_text_font");
    fonts.onItemClick(font);
    assertEquals(font.getFontId(), text.getStickerConfig().getFontAsset().getId());

    ColorOptionTextForegroundToolPanel colors = open("imgly_tool_text_foreground_color");
    shadowOf(getMainLooper()).idle();
    // Cleared after idling so earlier redraws are dropped and the later wasInvalidated check
    // proves the colour change itself redrew the editor view.
    shadowOf(editorView).clearWasInvalidated();
    colors.onItemClick(stateHandler.getStateModel(UiConfigText.class).getForegroundColors().get(4));
    assertEquals(0xFFFF9933, text.getTextStyle().getForegroundColor());
    shadowOf(getMainLooper()).idle();
    assertTrue(shadowOf(editorView).wasInvalidated());
    screenshot("imgly_tool_text_options");
  }

  @Test
  public void aDragOnTheSelectedTextMovesIt() throws Exception {
    TextLayerSettings text = addText("Move me");
    android.graphics.Rect image = stateHandler.getStateModel(EditorShowState.class).getImageRect();
    long time = SystemClock.uptimeMillis();
    // One pointer goes down at the centre of the image rect on screen, moves down by a quarter of
    // the rect's height after 300 ms and lifts 100 ms later.
    editorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, image.centerX(), image.centerY(), 0));
    editorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_MOVE, image.centerX(), image.centerY() + image.height() / 4f, 0));
    editorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, image.centerX(), image.centerY() + image.height() / 4f, 0));

    // A quarter of the image's height on the screen is a quarter of it on the image.
    assertEquals(0.5, text.getStartScreenX(), 0.01);
    // Start positions are relative to the image: the centre is 0.5, and a quarter of the height
    // below it gives 0.5 + 0.25 = 0.75.
    assertEquals(0.75, text.getStartScreenY(), 0.01);
  }

  @Test
  public void textDesignPutsADesignLayerOnTheImageAndTheOptionsChangeIt() throws Exception {
    UiConfigObviLix config = stateHandler.getStateModel(UiConfigObviLix.class);
    open("imgly_tool_text_design");
    EditText input = container.findViewById(R.id.imgly_text_design_input);
    input.setText("Big summer sale");
    input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    // After Done, the new design layer is the selected one.
    ObviLixLayerSettings design = (ObviLixLayerSettings) layers.getSelected();
    assertEquals("Big summer sale", design.getText());
    // With no layout chosen yet, the layer takes the config's default layout.
    assertEquals(config.resolveDefaultLayoutId(), design.getTextLayoutConfig().getId());
    screenshot("imgly_tool_text_design");

    ObviLixOptionToolPanel options = open("imgly_tool_text_design_options");
    // Bound to the open panel with options.new, so the clicks go through that panel instance.
    ObviLixOptionToolPanel.ObviLixOptionItemClickListener optionClicks = options.new ObviLixOptionItemClickListener();
    ObviLixInvertOption invert = null;
    // The loop keeps the last invert option in the quick options.
    for (IntegerItem item : config.getQuickOptionList()) {
      if (item instanceof ObviLixInvertOption) invert = (ObviLixInvertOption) item;
    }
    optionClicks.onItemClick(invert);
    assertTrue(design.isInverted());
    // Both the layer and the option item record the inversion, so the item reflects the layer's
    // state.
    assertTrue(invert.isInverted());

    ObviLixLayoutItem outline = config.getObviLixList().get(3);
    ObviLixLayoutToolPanel layouts = open("imgly_tool_text_design_layout");
    // Read before choosing the layout so the test can check that a layout change gives the layer a
    // new seed.
    long seed = design.getSeed();
    layouts.new ObviLixLayoutItemClickListener().onItemClick(outline);
    assertEquals(outline.getKey(), design.getTextLayoutConfig().getId());
    assertTrue(seed != design.getSeed());

    ObviLixColorToolPanel colors = open("imgly_tool_text_design_color");
    colors.onItemClick(config.getColorList().get(8));
    assertEquals(0xffe75050, design.getTextColor());
    screenshot("imgly_tool_text_design_options");
  }

  @Test
  public void theLegacyTextDesignToolsAddChangeUndoAndRemoveADesignLayer() throws Exception {
    UiConfigObviLix config = stateHandler.getStateModel(UiConfigObviLix.class);
    open("imgly_tool_text_design_legacy");
    EditText input = container.findViewById(R.id.imgly_text_design_legacy_input);
    input.setText("Old school");
    input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    ObviLixLayerSettings design = (ObviLixLayerSettings) layers.getSelected();
    assertEquals("Old school", design.getText());
    String firstDesign = design.getTextLayoutConfig().getId();
    // A plain text layer, added after the design so that it sits above it at index 1; the design
    // is selected again so the legacy tools act on it.
    TextLayerSettings above = new TextLayerSettings(TextStyleConfig.NO_CONFIG);
    layers.addLayer(above);
    layers.setSelected(design);

    LegacyObviLixOptionToolPanel options = open("imgly_tool_text_design_layout_legacy");
    LegacyObviLixOptionToolPanel.OptionItemClickListener optionClicks = options.new OptionItemClickListener();
    ObviLixLayoutItem neon = config.getObviLixList().get(4);
    options.new FontItemClickListener().onItemClick(neon);
    assertEquals(neon.getKey(), design.getTextLayoutConfig().getId());
    // Value 3 is the undo: here it takes back the layout change, and below, tapped in the option
    // list, it takes back bring to front.
    optionClicks.onItemClick(option(config, 3));
    assertEquals(firstDesign, design.getTextLayoutConfig().getId());
    // Bring to front is a step that the enabled undo takes back.
    tap(R.id.imgly_text_design_option_list, 1);
    // Index 1 is the top of this two-layer list, so the design now sits above the text.
    assertSame(design, layers.getLayerSettingsList().get(1));
    tap(R.id.imgly_text_design_option_list, 3);
    assertSame(above, layers.getLayerSettingsList().get(1));

    optionClicks.onItemClick(option(config, 0));
    assertTrue(design.isInverted());
    // Value 2 removes the design layer, leaving only the text layer added above.
    optionClicks.onItemClick(option(config, 2));
    assertEquals(List.of(above), layers.getLayerSettingsList());
  }

  /**
   * Searches only the design config's quick options; an absent value fails the test with an
   * AssertionError carrying it.
   */
  private static IntegerItem option(UiConfigObviLix config, int id) {
    for (IntegerItem item : config.getQuickOptionList()) {
      if (item.getValue() == id) return item;
    }
    throw new AssertionError(id);
  }
}
