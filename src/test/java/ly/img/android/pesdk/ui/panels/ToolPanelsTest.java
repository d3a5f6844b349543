/*
 * Opens the adjust, filter, focus and transform tools the way a user reaches them, by tapping
 * their row in the main menu panel. It then changes state through each panel's listeners or views
 * and checks the settings models. The StateHandler and a RelativeLayout container are made fresh
 * for each test, and the container's context is a local wrapper that hands out the StateHandler.
 * open attaches the main menu, taps the tool, attaches the tool panel and stores its view in
 * toolView, so find and clickItem work only after open; no image source is set.
 */
package ly.img.android.pesdk.ui.panels;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.editor.setup.EditorSetup;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FocusItem;
import ly.img.android.pesdk.ui.panels.item.FolderItem2;
import ly.img.android.pesdk.ui.panels.item.KeyedItem;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * The adjust, filter, focus and transform tools, each opened by a tap on its main-menu item and
 * driven through its own listeners. Each writes a screenshot of
 * its open panel to target/<tool>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ToolPanelsTest {
  private StateHandler stateHandler;
  private RelativeLayout container;
  /**
   * Set by each open call; find and clickItem search the view of the last opened tool.
   */
  private View toolView;

  @Before
  public void setUp() {
    PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
    EditorSetup.configure(settingsList);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    stateHandler = new StateHandler(activity, settingsList);
    // The container is built on the wrapper rather than on the activity, so panels attached to it
    // get the wrapper's StateHandler.
    container = new RelativeLayout(new EditorContext(activity, stateHandler));
    activity.setContentView(container);
  }

  /** The editor's context, as the editor activity is: views find the state handler in it. */
  private static class EditorContext extends android.view.ContextThemeWrapper implements app.state.StateHandlerProvider {
    private final StateHandler stateHandler;

    EditorContext(Activity activity, StateHandler stateHandler) {
      // Takes the activity's theme, so themed attributes resolve in the wrapper as they do in the
      // activity.
      super(activity, activity.getTheme());
      this.stateHandler = stateHandler;
    }

    @Override
    public StateHandler getStateHandler() {
      return stateHandler;
    }
  }

  /** Attaches a panel as the editor's tool container does and waits until it is set up. */
  private View attach(AbstractToolPanel panel) throws Exception {
    // attach returns the tool's view at once, before the panel is fully set up.
    View toolView = panel.attach(container);
    // The layout is inflated off the main thread, then attached from it.
    for (int i = 0; i < 1000 && !panel.isInitiated(); i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
    }
    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    // Fails the test if the panel is still not initiated after about ten seconds.
    assertTrue(panel.isInitiated());
    return toolView;
  }

  /** Taps the tool's item in the main menu, then writes a screenshot of the open tool. */
  @SuppressWarnings("unchecked")
  private <T extends AbstractToolPanel> T open(String toolId) throws Exception {
    UiStateMenu menuState = stateHandler.getStateModel(UiStateMenu.class);
    // The main menu panel is attached first, since the tool rows exist only in its view.
    View mainMenu = attach(menuState.getCurrentPanel());
    HorizontalListView tools = mainMenu.findViewById(R.id.imgly_ui_option_list);
    ItemAdapter toolAdapter = (ItemAdapter) tools.getAdapter();
    // position stays -1 when no item has the id, and getChildAt(-1) then returns null, so the
    // click throws; with several matches the last one wins.
    int position = -1;
    for (int i = 0; i < toolAdapter.getItemCount(); i++) {
      if (toolId.equals(((KeyedItem) toolAdapter.getItem(i)).getKey())) position = i;
    }
    itemView(tools, position).performClick();
    // The tap must make the tool current before its panel is read from the menu state.
    assertEquals(toolId, menuState.getCurrentTool().getId());
    AbstractToolPanel panel = menuState.getCurrentPanel();
    toolView = attach(panel);

    // Draws the whole window at its laid-out size into a bitmap and writes target/<toolId>.png;
    // the target folder must exist.
    View root = container.getRootView();
    Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(shot));
    try (FileOutputStream out = new FileOutputStream("target/" + toolId + ".png")) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return (T) panel;
  }

  /**
   * Searches the view of the last opened tool; before any open, toolView is null.
   */
  private <V extends View> V find(int id) {
    return toolView.findViewById(id);
  }

  /** The view of the item at the position of a list, laid out with its latest data. */
  private View itemView(HorizontalListView list, int position) {
    // Idles to apply pending adapter updates, then lays the list out 2000 px wide so items far
    // along it also become children; position is used as a child index, which matches the adapter
    // position only while the list is not scrolled.
    shadowOf(getMainLooper()).idle();
    list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
    list.layout(0, 0, 2000, list.getMeasuredHeight());
    return list.getChildAt(position);
  }

  /** Clicks the item at the position of a panel's list, as a user's tap does. */
  private void clickItem(int listId, int position) {
    itemView(find(listId), position).performClick();
    shadowOf(getMainLooper()).idle();
  }

  @Test
  public void adjustMovesTheChosenAdjustmentAndUndoesIt() throws Exception {
    AdjustmentToolPanel panel = open("imgly_tool_adjustment");
    ColorAdjustmentSettings settings = stateHandler.getStateModel(ColorAdjustmentSettings.class);
    SeekSlider slider = find(R.id.imgly_ui_seek_slider);
    UiConfigAdjustment config = stateHandler.getStateModel(UiConfigAdjustment.class);

    // Slider item 7 drives brightness here; onSeekStopped after onSeekChanged ends the change,
    // which the undo item then offers as one history step.
    panel.onItemClick(config.getSliderItem(7));
    panel.onSeekChanged(slider, 0.4f);
    panel.onSeekStopped(slider, 0.4f);
    assertEquals(0.4f, settings.getBrightness(), 0f);
    // The history step enables the undo item.
    assertTrue(itemView(find(R.id.imgly_ui_quick_option_list), 0).isEnabled());

    // Row 0 of the quick options undoes the step and row 1 redoes it, as the brightness going 0.4
    // to 0 and back shows.
    clickItem(R.id.imgly_ui_quick_option_list, 0);
    assertEquals(0f, settings.getBrightness(), 0f);
    clickItem(R.id.imgly_ui_quick_option_list, 1);
    assertEquals(0.4f, settings.getBrightness(), 0f);

    // Item 14 is chosen without any seek; the assertion expects that choice alone to clear the
    // brightness set above.
    panel.onItemClick(config.getSliderItem(14));
    assertEquals(0f, settings.getBrightness(), 0f);
  }

  @Test
  public void adjustScalesContrastShadowAndGamma() throws Exception {
    AdjustmentToolPanel panel = open("imgly_tool_adjustment");
    ColorAdjustmentSettings settings = stateHandler.getStateModel(ColorAdjustmentSettings.class);
    SeekSlider slider = find(R.id.imgly_ui_seek_slider);
    UiConfigAdjustment config = stateHandler.getStateModel(UiConfigAdjustment.class);

    panel.onItemClick(config.getSliderItem(5));
    // Negative contrast values are taken as they are, -0.25 gives -0.25, while positive ones are
    // doubled, 0.25 gives 0.5.
    panel.onSeekChanged(slider, 0.25f);
    panel.onSeekChanged(slider, -0.25f);
    assertEquals(-0.25f, settings.getContrast(), 0f);
    panel.onSeekChanged(slider, 0.25f);
    assertEquals(0.5f, settings.getContrast(), 0f);
    panel.onItemClick(config.getSliderItem(11));
    // Shadow also doubles a positive value, 0.5 gives 1, and gamma maps -0.5 to 0.75.
    panel.onSeekChanged(slider, 0.5f);
    assertEquals(1f, settings.getShadow(), 0f);
    panel.onItemClick(config.getSliderItem(3));
    panel.onSeekChanged(slider, -0.5f);
    assertEquals(0.75f, settings.getGamma(), 0f);
  }

  @Test
  public void filterOpensAFolderAndSetsTheFilterAndItsIntensity() throws Exception {
    FilterToolPanel panel = open("imgly_tool_filter");
    FilterSettings settings = stateHandler.getStateModel(FilterSettings.class);
    SeekSlider slider = find(R.id.imgly_ui_seek_slider);
    HorizontalListView list = find(R.id.imgly_ui_option_list);
    // With no filter chosen yet, the intensity slider is hidden.
    assertEquals(View.INVISIBLE, slider.getVisibility());

    // The second filter entry is a folder; a click expands its items into the list, making 4
    // entries, and a second click collapses it back to 2.
    FolderItem2<?> folder = (FolderItem2<?>) stateHandler.getStateModel(UiConfigFilter.class).getFilterList().get(1);
    panel.onItemClick(folder);
    assertEquals(4, list.getAdapter().getItemCount());
    // Entry 3 is an item inside the opened folder; choosing a filter shows the intensity slider.
    panel.onItemClick((KeyedItem) ((ItemAdapter) list.getAdapter()).getItem(3));
    assertEquals("imgly_filter_sepia", settings.getFilterGlue().getId());
    assertEquals(View.VISIBLE, slider.getVisibility());

    // The intensity takes the slider value unscaled, so 0.3 stays 0.3.
    panel.onSeekChanged(slider, 0.3f);
    assertEquals(0.3f, settings.getIntensity(), 0f);
    panel.onItemClick(folder);
    assertEquals(2, list.getAdapter().getItemCount());
  }

  @Test
  public void focusSetsTheModeAndEditsTheLayerWhileOpen() throws Exception {
    FocusToolPanel panel = open("imgly_tool_focus");
    FocusSettings settings = stateHandler.getStateModel(FocusSettings.class);
    // Opening the focus tool puts the focus settings into edit mode.
    assertTrue(settings.isInEditMode());

    // A FocusItem is built and passed straight to the listener, so no list row is needed.
    panel.onItemClick(new FocusItem(2));
    assertEquals(FocusSettings.MODE.MIRRORED, settings.getFocusMode());
  }

  @Test
  public void transformRotatesFlipsStraightensCropsAndResets() throws Exception {
    TransformToolPanel panel = open("imgly_tool_transform");
    TransformSettings settings = stateHandler.getStateModel(TransformSettings.class);

    // The start and end image buttons are clicked directly on the tool view, found by id.
    find(R.id.imgly_ui_transform_end_image).performClick();
    assertEquals(270, settings.getOrientation());
    find(R.id.imgly_ui_transform_start_image).performClick();
    assertTrue(settings.isHorizontallyFlipped());
    // While flipped the slider's angle is stored mirrored.
    panel.onSliderChanged((AdjustSlider) find(R.id.imgly_ui_transform_slider), 10f, true);
    // While flipped, the 10 passed to the slider listener is stored as -10.
    assertEquals(-10f, settings.getOrientationOffsetValue(), 0f);

    UiConfigAspect config = stateHandler.getStateModel(UiConfigAspect.class);
    // The aspect change is checked in the settings and again, after idling so the list can rebind,
    // as the selected item of the option list.
    panel.onItemClick(config.getItemList().findById("imgly_crop_16_9"));
    assertEquals("imgly_crop_16_9", settings.getCurrentAspect().getId());
    shadowOf(getMainLooper()).idle();
    HorizontalListView list = find(R.id.imgly_ui_option_list);
    assertEquals("imgly_crop_16_9", ((KeyedItem) ((ItemAdapter) list.getAdapter()).getSelectedItem()).getKey());

    // The reset item puts orientation, flip and fixed aspect back in one click.
    panel.onItemClick(config.getItemList().findById("imgly_crop_reset"));
    assertEquals(0, settings.getOrientation());
    assertFalse(settings.isHorizontallyFlipped());
    assertFalse(settings.isAspectFixed());
  }
}
