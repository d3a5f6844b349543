/*
 * Tests the tool stack that UiStateMenu keeps once the editor setup has configured a settings
 * list. setUp registers two test panels under the ids the tests open, builds a StateHandler and
 * takes its UiStateMenu. It also records the names of four menu events in the order they are
 * fired; stack() turns the current stack into tool ids, root first. The tests check that the main
 * menu is the only root and that opening a tool keeps the stack below it and drops what lies
 * above, while pushing stacks on top. They also check that leaving returns to the root and that an
 * unknown id falls back to the root.
 */
package ly.img.android.pesdk.ui.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.editor.setup.EditorSetup;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.PanelData;
import ly.img.android.pesdk.ui.panels.HostToolPanel;
import ly.img.android.pesdk.ui.panels.MainMenuToolPanel;

/**
 * The tool stack of an editor whose setup has run: the main menu at the root, tools opened,
 * pushed and left above it.
 */
@RunWith(RobolectricTestRunner.class)
public class UiStateMenuTest {
  /** Another tool of the host, so that two tools can be stacked. */
  public static class OtherToolPanel extends HostToolPanel {
    public OtherToolPanel(StateHandler stateHandler) {
      super(stateHandler);
    }
  }

  private UiStateMenu menuState;
  private final List<String> events = new ArrayList<>();

  @Before
  public void setUp() {
    UiState.addPanel(new PanelData("host_tool", HostToolPanel.class));
    UiState.addPanel(new PanelData("other_tool", OtherToolPanel.class));
    SettingsList settingsList = new PhotoEditorSettingsList();
    EditorSetup.configure(settingsList);
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), settingsList);
    menuState = stateHandler.getStateModel(UiStateMenu.class);
    // Only the four listed events reach the listener, so the event lists below contain nothing
    // else; the second argument is not used.
    stateHandler.addListener((event, global) -> events.add(event),
        UiStateMenu.ACTION_TOOL_STACK_CHANGED, UiStateMenu.ACTION_ENTER_TOOL,
        UiStateMenu.ACTION_LEAVE_TOOL, UiStateMenu.ACTION_ENTER_PARENT);
  }

  private List<String> stack() {
    List<String> ids = new ArrayList<>();
    for (UiStateMenu.ToolStackEntry entry : menuState.getToolStack()) {
      ids.add(entry.toolData.getId());
    }
    return ids;
  }

  @Test
  public void theMainMenuIsTheRoot() {
    assertEquals(List.of("imgly_tool_mainmenu"), stack());
    assertTrue(menuState.getCurrentPanel() instanceof MainMenuToolPanel);
    assertNull(UiState.Companion.getPanelById("no_such_tool"));
  }

  @Test
  public void openingAToolReplacesTheOpenOnesAndLeavingReturnsToTheRoot() {
    menuState.openToolById("host_tool");
    // Opening from the root changes the stack first, then enters the tool.
    assertEquals(List.of(UiStateMenu.ACTION_TOOL_STACK_CHANGED, UiStateMenu.ACTION_ENTER_TOOL), events);
    menuState.pushToolById("other_tool");
    assertEquals(List.of("imgly_tool_mainmenu", "host_tool", "other_tool"), stack());

    events.clear();
    menuState.openToolById("host_tool");
    // Reopening a tool already on the stack cuts it back to that tool: main, host, other becomes
    // main, host.
    assertEquals(List.of("imgly_tool_mainmenu", "host_tool"), stack());
    // Cutting the stack fires a leave and no new enter.
    assertEquals(List.of(UiStateMenu.ACTION_TOOL_STACK_CHANGED, UiStateMenu.ACTION_LEAVE_TOOL), events);

    events.clear();
    menuState.leaveCurrentTool(false);
    assertTrue(menuState.isRootOnly());
    // Leaving the last tool above the root also fires the parent's enter event, after the leave.
    assertEquals(List.of(UiStateMenu.ACTION_TOOL_STACK_CHANGED, UiStateMenu.ACTION_LEAVE_TOOL,
        UiStateMenu.ACTION_ENTER_PARENT), events);
  }

  @Test
  public void anUnknownToolLeavesToTheRoot() {
    menuState.pushToolById("host_tool");
    menuState.openToolById("no_such_tool");
    // The unknown id opens nothing and clears the pushed tool as well.
    assertTrue(menuState.isRootOnly());
  }
}
