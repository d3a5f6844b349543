/*
 * Tests the overlay and frame tools on an editor state configured by the editor setup, plus the
 * frame renderer on its own. setUp builds the state handler, sets up the layer list and makes a
 * FrameLayout the content view. open() asks UiStateMenu to open a tool by id and attaches whatever
 * panel is then current; attach() waits until that panel reports it is initiated, and click() taps
 * a list child and runs the work it posts. The overlay test picks an overlay, a blend mode and the
 * overlay again, then waits for the top view to fade. The frame test moves between the frame
 * options and the frame list, and the renderer test draws into a bitmap and reads its pixels.
 */
package ly.img.android.pesdk.ui.panels;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.editor.setup.EditorSetup;
import app.export.AssetMode;
import frames.FrameRenderer;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.config.FrameConfig;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * The photo tools opened from the main menu's tool stack of a set-up editor state,
 * driven through their own list and slider listeners; each writes a screenshot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoToolPanelsTest {
  private StateHandler stateHandler;
  private Activity activity;
  private FrameLayout container;

  @Before
  public void setUp() {
    SettingsList settingsList = new PhotoEditorSettingsList();
    EditorSetup.configure(settingsList);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    stateHandler = new StateHandler(activity, settingsList);
    stateHandler.getStateModel(LayerListSettings.class).setup();
    container = new FrameLayout(activity);
    activity.setContentView(container);
  }

  /** Opens the tool as the main menu does and shows its panel; panels inflate off the main thread. */
  private AbstractToolPanel open(String toolId) throws InterruptedException {
    UiStateMenu menuState = stateHandler.getStateModel(UiStateMenu.class);
    menuState.openToolById(toolId);
    return attach(menuState.getCurrentPanel());
  }

  private AbstractToolPanel attach(AbstractToolPanel panel) throws InterruptedException {
    // The returned view is not kept; tests look views up through the container or the panel.
    panel.attach(container);
    // Waits at most about ten seconds, idling the main looper after each 10 ms sleep so the
    // off-thread inflation can finish.
    for (int i = 0; i < 1000 && !panel.isInitiated(); i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
    }
    shadowOf(getMainLooper()).idle();
    return panel;
  }

  private void click(ViewGroup list, int index) {
    // The list is not measured again here, so the child at the index must already be laid out by
    // the attach.
    list.getChildAt(index).performClick();
    shadowOf(getMainLooper()).idle();
  }

  private void screenshot(String name) throws Exception {
    // A second of looper time lets posted tasks and animations run before the window is drawn at
    // its current size.
    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    View window = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  @Test
  public void overlayToolSetsTheOverlayAndItsBlendMode() throws Exception {
    AbstractToolPanel panel = open("imgly_tool_overlay");
    assertTrue(panel instanceof OverlayToolPanel);
    OverlaySettings settings = stateHandler.getStateModel(OverlaySettings.class);
    // Opening the overlay tool puts the overlay settings in the layer list.
    assertTrue(stateHandler.getStateModel(LayerListSettings.class).getLayerSettingsList().contains(settings));

    ViewGroup overlays = container.findViewById(R.id.imgly_ui_option_list);
    // The second overlay sets the sun asset together with its screen blend mode and 0.8 opacity.
    click(overlays, 1);
    assertEquals("imgly_overlay_sun", settings.getOverlayAsset().getId());
    assertEquals(AssetMode.SCREEN, settings.getBlendMode());
    assertEquals(0.8f, settings.getOpacity(), 0f);

    ViewGroup blendModes = container.findViewById(R.id.imgly_overlay_blend_mode_list);
    // The third blend mode in its list is darken.
    click(blendModes, 2);
    assertEquals(AssetMode.DARKEN, settings.getBlendMode());
    // Picking the chosen overlay again steps to the next blend mode.
    click(overlays, 1);
    // From darken the next mode is lighten.
    assertEquals(AssetMode.LIGHTEN, settings.getBlendMode());
    screenshot("overlay");
    // Two seconds (real time) after the last pick the top view fades out.
    Thread.sleep(2100);
    // The sleep covers the wall-clock delay; a second of looper time then lets the fade run to its
    // end before visibility is read.
    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    assertEquals(View.INVISIBLE, container.findViewById(R.id.imgly_overlay_top_view).getVisibility());
  }

  @Test
  public void frameToolPicksAFrameAndSetsItsWidth() throws Exception {
    FrameSettings settings = stateHandler.getStateModel(FrameSettings.class);
    // Frame settings are in the layer list before any tool has been opened.
    assertTrue(stateHandler.getStateModel(LayerListSettings.class).getLayerSettingsList().contains(settings));
    AbstractToolPanel options = open("imgly_tool_frame");
    assertTrue(options instanceof FrameOptionToolPanel);
    // With no frame yet, the option panel opens the frame list at once.
    AbstractToolPanel frames = stateHandler.getStateModel(UiStateMenu.class).getCurrentPanel();
    assertTrue(frames instanceof FrameToolPanel);
    // open() attached only the option panel; the frame list it made current needs its own attach
    // before its items can be tapped.
    attach(frames);

    click(frames.getPanelView().findViewById(R.id.imgly_ui_option_list), 1);
    assertEquals("imgly_frame_red", settings.getFrameConfig().getId());
    // The red frame comes with a width of 0.05.
    assertEquals(0.05f, settings.getFrameScale(), 0f);
    // Accepting the frame goes back to the options.
    stateHandler.getStateModel(UiStateMenu.class).leaveCurrentTool(false);
    // Runs the main-thread work of leaving so the option panel is current again before it is
    // tapped.
    shadowOf(getMainLooper()).idle();

    // Width (the second option) moves the slider into width mode; the slider writes the width.
    click(options.getPanelView().findViewById(R.id.imgly_ui_option_list), 1);
    SeekSlider slider = options.getPanelView().findViewById(R.id.imgly_frame_seek_slider);
    ((FrameOptionToolPanel) options).onSeekChanged(slider, 0.2f);
    assertEquals(0.2f, settings.getFrameScale(), 0f);
    screenshot("frame");

    View quickOptions = options.getPanelView().findViewById(R.id.imgly_frame_quick_option_list);
    click((ViewGroup) quickOptions, 1);
    assertEquals(FrameConfig.NONE, settings.getFrameConfig());
    // The second quick option removes the frame: the config becomes NONE and the width drops to 0.
    assertEquals(0f, settings.getFrameScale(), 0f);
    // Replace (the first option) pushes the frame list, which hides the options' quick row.
    assertEquals(View.VISIBLE, quickOptions.getVisibility());
    click(options.getPanelView().findViewById(R.id.imgly_ui_option_list), 0);
    assertTrue(stateHandler.getStateModel(UiStateMenu.class).getCurrentPanel() instanceof FrameToolPanel);
    assertEquals(View.INVISIBLE, quickOptions.getVisibility());
  }

  @Test
  public void frameRendererDrawsTheBorderInsideTheRectOfTheShownRegion() {
    // Looks the red frame up by id in the asset configuration of the set-up state.
    FrameConfig red = stateHandler.getStateModel(AssetConfig.class).getConfigList(FrameConfig.class).findById("imgly_frame_red");
    Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    // The canvas shows the stage from x = 50 on; the frame's rect is 200 x 100 from there, 10 px thick.
    FrameRenderer.drawFrame(red, new Canvas(bitmap), new Rect(50, 0, 250, 100), new RectF(50, 0, 250, 100), 0.1f);
    // Traced in bitmap pixels, x 0 is stage x 50 and the border is 10 px wide: x 5 lies in the
    // left border, y 95 in the bottom one and x 195 in the right one.
    int frameColor = bitmap.getPixel(5, 50);
    assertTrue(Color.alpha(frameColor) == 255 && Color.red(frameColor) > 128);
    assertEquals(frameColor, bitmap.getPixel(100, 95));
    assertEquals(frameColor, bitmap.getPixel(195, 50));
    // The centre and x 15, just past the left border's 10 px, stay fully transparent.
    assertEquals(0, bitmap.getPixel(100, 50));
    assertEquals(0, bitmap.getPixel(15, 50));
  }
}
