/*
 * Opens the photo editor the way a host does, through EditorBuilder and the intent it starts, with
 * a host tool panel added at the front of the main menu. The tests then drive it with clicks, back
 * presses and lifecycle calls. openEditor sets the controller, activity and menu-state fields that
 * every test reads. waitForPanel polls until the current panel is initiated. Tests check the
 * current tool id, view visibility, the selected layer, the finishing flag, and the CANCELED
 * result with its extras.
 */
package ly.img.android.pesdk.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import editor.EditorBuilder;
import export.ExportResult;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList;
import ly.img.android.pesdk.backend.smart.WeatherProvider;
import ly.img.android.pesdk.ui.model.PanelData;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.HostToolPanel;
import ly.img.android.pesdk.ui.panels.item.ToolItem;

/**
 * The editor opened as a host opens it: moving between the main menu and a tool, the back
 * button's rules and closing with the CANCELED result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
  /**
   * The PNG's URI, kept so the close test can compare it with the source in the result.
   */
  private Uri source;

  private ActivityController<EditorActivity> controller;
  private EditorActivity editor;
  private UiStateMenu menuState;

  @Before
  public void openEditor() throws Exception {
    // A decodable 320x200 PNG, so the editor opens without the broken-picture popup.
    File photo = File.createTempFile("photo", ".png");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    source = Uri.fromFile(photo);
    openEditor(source);
  }

  private void openEditor(Uri source) throws Exception {
    // Registers the panel under the id that the tool item below uses, which ties that menu entry
    // to HostToolPanel.
    UiState.addPanel(new PanelData("host_tool", HostToolPanel.class));
    SettingsList settingsList = new PhotoEditorSettingsList();
    settingsList.getSettings(LoadSettings.class).setSource(source);
    // Inserted at index 0, the host tool becomes the main menu's first child, which
    // openToolFromMainMenu clicks.
    settingsList.getSettings(UiConfigMainMenu.class).getToolList()
        .add(0, new ToolItem("host_tool", R.string.imgly_ui_tool_transform, null));

    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    // The builder starts an activity on the host; the recorded intent is then used to build
    // EditorActivity, so the editor receives exactly what a host would pass.
    new EditorBuilder(host).setSettingsList(settingsList).startActivityForResult(host, 1);
    Intent started = shadowOf(host).getNextStartedActivity();
    controller = Robolectric.buildActivity(EditorActivity.class, started).setup();
    editor = controller.get();
    menuState = editor.getStateHandler().getStateModel(UiStateMenu.class);
    waitForPanel();
  }

  /** Panel layouts are inflated off the main thread, then shown from it. */
  private void waitForPanel() throws InterruptedException {
    // At most 1000 rounds of 10 ms, about 10 s. The loop stops early once the panel is initiated;
    // on timeout it ends without error and leaves the callers' assertions to fail.
    for (int i = 0; i < 1000 && !menuState.getCurrentPanel().isInitiated(); i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
    }
  }

  private void click(int id) {
    editor.findViewById(id).performClick();
    // Idling runs the handlers the click posted before the caller's checks.
    shadowOf(getMainLooper()).idle();
  }

  private void openToolFromMainMenu() throws InterruptedException {
    ViewGroup toolList = editor.findViewById(R.id.imgly_ui_option_list);
    // Child 0 is the host tool that openEditor inserted.
    toolList.getChildAt(0).performClick();
    shadowOf(getMainLooper()).idle();
    waitForPanel();
    assertEquals("host_tool", menuState.getCurrentTool().getId());
    // Inside a tool the accept button is visible.
    assertEquals(View.VISIBLE, editor.findViewById(R.id.imgly_editor_accept).getVisibility());
  }

  @Test
  public void opensAToolFromTheMainMenuAndLeavesIt() throws Exception {
    assertEquals("imgly_tool_mainmenu", menuState.getCurrentTool().getId());

    openToolFromMainMenu();
    click(R.id.imgly_editor_accept);
    assertEquals("imgly_tool_mainmenu", menuState.getCurrentTool().getId());
    // Back at the main menu, the save button is visible.
    assertEquals(View.VISIBLE, editor.findViewById(R.id.imgly_editor_save).getVisibility());

    openToolFromMainMenu();
    click(R.id.imgly_editor_cancel);
    // Cancel also leaves the tool and returns to the root menu only.
    assertTrue(menuState.isRootOnly());
  }

  @Test
  public void aNewTextStaysSelectedWithItsOptionsOpen() throws Exception {
    menuState.openToolById("imgly_tool_text");
    waitForPanel();
    EditText input = editor.findViewById(R.id.imgly_text_input);
    input.setText("Drag me 42");
    // The DONE action commits the text; the one-second idle lets the switch to the options panel
    // finish.
    input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

    LayerListSettings layers = editor.getStateHandler().getStateModel(LayerListSettings.class);
    assertEquals("imgly_tool_text_options", menuState.getCurrentTool().getId());
    // The new text layer is the selected layer and holds the typed text.
    assertEquals("Drag me 42", ((TextLayerSettings) layers.getSelected()).getStickerConfig().getText());

    waitForPanel();
    click(R.id.imgly_editor_accept);
    assertEquals("imgly_tool_mainmenu", menuState.getCurrentTool().getId());
    // Accepting the text options returns to the main menu and clears the layer selection.
    assertNull(layers.getSelected());
  }

  @Test
  public void theFrameOptionsQuickRowHidesUnderTheFrameList() throws Exception {
    menuState.openToolById("imgly_tool_frame");
    waitForPanel();
    // With no frame set, the options push the frame list; their show animation has ended by now.
    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    // With no frame chosen, opening the frame tool lands on the replacement list.
    assertEquals("imgly_tool_frame_replacement", menuState.getCurrentTool().getId());
    View quickRow = editor.findViewById(R.id.imgly_frame_quick_option_list);
    assertTrue(quickRow.getVisibility() != View.VISIBLE);

    ViewGroup frames = menuState.getCurrentPanel().getPanelView().findViewById(R.id.imgly_ui_option_list);
    // Picking child 1 of the frame list sets a frame, and accept then leads back to the frame
    // tool.
    frames.getChildAt(1).performClick();
    click(R.id.imgly_editor_accept);
    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    assertEquals("imgly_tool_frame", menuState.getCurrentTool().getId());
    // Once a frame is set, the quick row is visible.
    assertEquals(View.VISIBLE, quickRow.getVisibility());
  }

  @Test
  public void backLeavesTheToolThenClosesTheEditor() throws Exception {
    openToolFromMainMenu();
    // The first back press only leaves the tool and keeps the editor open; the second, made at the
    // root, finishes the activity.
    editor.onBackPressed();
    shadowOf(getMainLooper()).idle();
    assertTrue(menuState.isRootOnly());
    assertTrue(!editor.isFinishing());

    editor.onBackPressed();
    shadowOf(getMainLooper()).idle();
    assertTrue(editor.isFinishing());
  }

  @Test
  public void aVideoListOpensTheVideoEditor() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    // A video settings list makes the builder target VideoEditorActivity.
    new EditorBuilder(host).setSettingsList(new VideoEditorSettingsList()).startActivityForResult(host, 1);
    assertEquals(VideoEditorActivity.class.getName(),
        shadowOf(host).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void closeAfterChangesAsksFirst() throws Exception {
    openToolFromMainMenu();
    // After accept, close does not finish at once: the negative answer keeps the editor open, and
    // the positive answer finishes it with CANCELED.
    click(R.id.imgly_editor_accept);

    click(R.id.imgly_editor_close);
    assertTrue(!editor.isFinishing());
    click(R.id.imgly_ui_popup_negative);
    assertTrue(!editor.isFinishing());

    click(R.id.imgly_editor_close);
    click(R.id.imgly_ui_popup_positive);
    assertTrue(editor.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
  }

  @Test
  public void closeGivesTheCanceledResultWithTheSettings() {
    // With nothing changed, close finishes straight away without a popup.
    click(R.id.imgly_editor_close);

    assertTrue(editor.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    Intent result = shadowOf(editor).getResultIntent();
    assertEquals(ExportResult.Status.CANCELED, result.getSerializableExtra(ExportResult.EXTRA_STATUS));
    assertEquals(source, result.getParcelableExtra(ExportResult.EXTRA_SOURCE_URI));
    // The result carries the settings list, whose load settings still name the source.
    SettingsList dump = result.getParcelableExtra(ExportResult.EXTRA_SETTINGS_LIST);
    assertEquals(source, dump.getSettings(LoadSettings.class).getSource());
  }

  @Test
  public void aBrokenPictureIsReportedAndYesClosesTheEditor() throws Exception {
    File broken = File.createTempFile("broken", ".jpg");
    Files.write(broken.toPath(), "not a picture".getBytes());
    // A second openEditor call with a file that is not an image; the fields now refer to this new
    // editor.
    openEditor(Uri.fromFile(broken));

    // An undecodable source shows the info popup.
    assertNotNull(editor.findViewById(R.id.imgly_ui_popup_info));
    click(R.id.imgly_ui_popup_positive);
    assertTrue(editor.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
  }

  /** A host's weather provider that lists the editor's calls. */
  public static class ListedWeather extends WeatherProvider {
    /**
     * Static because the editor is handed the class, not an instance, so the test can only read
     * the calls through the class.
     */
    static final List<String> calls = new ArrayList<>();

    @Override public EmptyMarker getCondition() { return null; }
    @Override public TemperatureUnit getUnit() { return TemperatureUnit.Celsius; }
    @Override public void load() { calls.add("load"); }
    @Override public void refresh() { calls.add("refresh"); }
  }

  @Test
  public void weatherUpdatesStartWhenTheEditorIsBackInFront() {
    editor.getStateHandler().getStateModel(SmartStickerConfig.class).setWeatherProvider(ListedWeather.class);
    controller.pause();
    // Calls made while setting the provider and pausing are cleared, so only the calls made on
    // resume remain.
    ListedWeather.calls.clear();
    controller.resume();
    // startWeatherUpdates refreshes the provider.
    assertEquals(Arrays.asList("refresh"), ListedWeather.calls);
  }
}
