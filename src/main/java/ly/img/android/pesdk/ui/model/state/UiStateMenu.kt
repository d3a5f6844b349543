package ly.img.android.pesdk.ui.model.state

import android.util.Log
import androidx.annotation.UiThread
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.PanelData
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

class UiStateMenu : ImglyState() {
  /**
   * Entries are ordered root first and current tool last; addTool is the only place that creates
   * entries.
   */
  class ToolStack(private val stateHandler: StateHandler) : ArrayList<ToolStackEntry>() {
    /**
     * Adds a [PanelData] passed by the [panelData] parameter to the end of the list.
     */
    fun addTool(panelData: PanelData): Boolean {
      // If the panel cannot be created, the error is logged and false is returned, leaving the
      // stack unchanged.
      val addTool = panelData.createPanel(stateHandler) ?: run {
        Log.e("IMGLY", "Panel class not found, you may not have included the package")
        return false
      }
      return super.add(ToolStackEntry(panelData, addTool))
    }
  }

  class ToolStackEntry(@JvmField val toolData: PanelData, @JvmField val panel: AbstractToolPanel)

  private val progressState by lazy { this.getState<ProgressState>() }

  /**
   * Stack of the opened tools, the root tool first
   */
  lateinit var toolStack: ToolStack
    private set

  /**
   * Returns the CurrentToolEntry
   */
  val currentEntry: ToolStackEntry get() = toolStack[toolStack.size - 1]

  /**
   * Returns the data of the current tool
   */
  val currentTool: PanelData get() = toolStack[toolStack.size - 1].toolData


  /**
   * Returns the Current Panel
   */
  val currentPanel: AbstractToolPanel get() = toolStack[toolStack.size - 1].panel

  /**
   * Contains the user configured tool entry menu ID
   */
  var toolId: String? = null

  /**
   * True if only the root tool is on the tool stack
   */
  val isRootOnly: Boolean get() = toolStack.size <= 1

  /**
   * Returns the configured ToolID or default Root Menu ID "imgly_tool_mainmenu"
   */
  val toolIdOrDefault get() = toolId ?: "imgly_tool_mainmenu"

  /**
   * Return the Panel before selected [toolPanel] - or null
   */
  fun getPreviousToolEntry(toolPanel: AbstractToolPanel): ToolStackEntry? {
    // indexOfFirst gives -1 for a panel that is not on the stack. getOrNull then returns null for
    // it, and also for the root at index 0.
    val currentPanelIndex = toolStack.indexOfFirst { it.panel == toolPanel }
    return toolStack.getOrNull(currentPanelIndex - 1)
  }

  // Guards against clearing the tool stack while it is already being cleared
  private var resetting = false

  /**
   * Leave the current active tool (with or without revert) and go back to the previous tool
   */
  @UiThread
  fun leaveCurrentTool(cancel: Boolean) {
    // The root entry is never removed; with only the root on the stack this call does nothing.
    if (toolStack.size > 1) {
      val tool = currentEntry
      if (tool.panel.canDetach()) {
        // This is marked before the entry is removed, so listeners still see the leaving tool as
        // currentEntry.
        markChanged(if (cancel) ACTION_CANCEL_AND_LEAVE else ACTION_ACCEPT_AND_LEAVE)
        toolStack.remove(tool)
        tool.panel.detach(cancel)
        // Reverting runs only on cancel, after the panel has been detached and before onDetach.
        if (cancel) tool.panel.revertChanges()
        tool.panel.onDetach()
        markChanged(ACTION_TOOL_STACK_CHANGED)
        markChanged(if (cancel) ACTION_LEAVE_AND_REVERT_TOOL else ACTION_LEAVE_TOOL)
        // We check if its the parent
        if (toolStack.size == 1) {
          // ENTER_PARENT is marked only when the stack is back to the root alone.
          markChanged(ACTION_ENTER_PARENT)
        }
      } else {
        // A refused detach keeps the entry on the stack and only notifies the panel.
        tool.panel.onDetachPrevented(cancel)
      }
    }
  }

  /**
   * Leaves the tools from the top of the stack down to and including the one with the id, if it
   * is open.
   */
  @UiThread
  fun closeToolById(toolId: String) {
    while (toolStack.any { it.toolData.getId() == toolId }) {
      val size = toolStack.size
      leaveCurrentTool(false)
      if (toolStack.size == size) break
    }
  }

  @UiThread
  fun onAcceptClicked() {
    markChanged(ACTION_ACCEPT_CLICKED)
  }

  @UiThread
  fun onCancelClicked() {
    markChanged(ACTION_CANCEL_CLICKED)
  }

  @UiThread
  fun onCloseClicked() {
    // Close and save requests are dropped while progressState.isProgressing is true.
    if (!progressState.isProgressing) {
      markChanged(ACTION_CLOSE_CLICKED)
    }
  }

  @UiThread
  fun onSaveClicked() {
    if (!progressState.isProgressing) {
      markChanged(ACTION_SAVE_CLICKED)
    }
  }

  /**
   * Fetches the selected LayerSettings from listSettings and if
   * it is not null, opens the tool of that layer.
   * Else just clear tool stack.
   */
  fun selectToolForLayer(listSettings: LayerListSettings) {
    val layerSettings = listSettings.selected
    if (layerSettings != null) {
      // A selected layer without a toolId leaves the stack as it is.
      layerSettings.toolId?.let {
        openToolById(it)
      }
    } else {
      clearToolStackToRoot()
    }
  }

  /**
   * Clear the tool stack to the state root menu. If the
   * tool stack is already cleared nothing happens.
   */
  fun clearToolStackToRoot() {
    // resetting blocks a nested call started by a detach or by a marked event from running the
    // reset a second time.
    if (toolStack.size > 1 && !resetting) {
      resetting = true
      var fireFade = true
      // Close all opened panels
      for (index in toolStack.size - 1 downTo 1) {
        toolStack.removeAt(index).panel.detach(false)
        fireFade = false
      }

      markChanged(ACTION_TOOL_STACK_CHANGED)
      markChanged(if (fireFade) ACTION_ENTER_TOOL else ACTION_LEAVE_TOOL)
      markChanged(ACTION_ENTER_PARENT)
      resetting = false
    }
  }

  /**
   * Sets the current state to the Tool with the given id.
   *
   * @param toolId The id of the tool to switch.
   * @see switchTool
   */
  @UiThread
  fun openToolById(toolId: String) {
    // An unknown id falls back to clearing the stack to the root.
    val findPanelData = UiState.getPanelById(toolId)
    if (findPanelData != null) {
      this.switchTool(findPanelData)
    } else {
      clearToolStackToRoot()
    }
  }

  /**
   * Switches the current tool to the given [newTool].
   *
   * This method will remove any tools from the current tool stack but the root tool
   * (will effectively leave any opened menu categories). After the switch has been made, [newTool]
   * is used as the new current tool.
   *
   * If [newTool] is already the current tool, its panel is refreshed instead.
   *
   * @param newTool The tool to switch to.
   */
  @UiThread
  fun switchTool(newTool: PanelData) {
    val currentEntry = currentEntry
    if (currentEntry.toolData != newTool) {
      var fireFade = true
      // Removes entries from the top down to index 1, so the root stays. fireFade stays true only
      // if the root was alone. For example, [root, A, B] removes B and then A, pushes the new
      // tool, and marks LEAVE_TOOL. A stack of [root] marks ENTER_TOOL instead.
      for (index in toolStack.size - 1 downTo 1) {
        val toolEntry = toolStack.removeAt(index)
        toolEntry.panel.detach(false)
        fireFade = false
      }
      toolStack.addTool(newTool)
      markChanged(ACTION_TOOL_STACK_CHANGED)
      markChanged(if (fireFade) ACTION_ENTER_TOOL else ACTION_LEAVE_TOOL)
    } else {
      currentEntry.panel.refresh()
    }
  }

  /**
   * Pushes the Tool with the given id to the tool stack.
   *
   * @param toolId The id of the tool to push.
   * @see pushTool
   */
  @UiThread
  fun pushToolById(toolId: String) {
    val findPanelData = UiState.getPanelById(toolId)
    if (findPanelData != null) {
      this.pushTool(findPanelData)
    } else {
      clearToolStackToRoot()
    }
  }

  /**
   * Pushes the tool given by the [newTool] parameter to the tool stack, which
   * causes the current panel to slide out and the panel of the given tool to slide in.
   *
   * If [newTool] is the current tool, its panel is refreshed instead.
   *
   * @param newTool The tool to push.
   */
  @UiThread
  fun pushTool(newTool: PanelData) {
    val currentTool = currentEntry.toolData
    // Only the current tool is checked, so a tool lower in the stack can still be pushed again.
    if (newTool != currentTool) {
      toolStack.addTool(newTool)
      markChanged(ACTION_TOOL_STACK_CHANGED)
      markChanged(ACTION_ENTER_TOOL)
    } else {
      markChanged(ACTION_REFRESH_PANEL)
    }
  }

  override fun attachToHandler(stateHandler: StateHandler) {
    super.attachToHandler(stateHandler)

    this.findState("ly.img.android.pesdk.ui.model.state.UiConfigMainMenu")
    // toolStack and the current* accessors throw until this runs.
    this.toolStack = ToolStack(stateHandler)

    // toolId must be set before attaching to take effect; an id with no panel data throws here.
    toolStack.addTool(UiState.getPanelById(toolIdOrDefault)!!)

    markChanged(ACTION_TOOL_STACK_CHANGED)
    markChanged(ACTION_ENTER_TOOL)
  }

  companion object {
    const val ACTION_ACCEPT_CLICKED = "UiStateMenu.ACCEPT_CLICKED"
    const val ACTION_CANCEL_CLICKED = "UiStateMenu.CANCEL_CLICKED"
    const val ACTION_CLOSE_CLICKED = "UiStateMenu.CLOSE_CLICKED"
    const val ACTION_SAVE_CLICKED = "UiStateMenu.SAVE_CLICKED"
    const val ACTION_TOOL_STACK_CHANGED = "UiStateMenu.TOOL_STACK_CHANGED"
    const val ACTION_ENTER_TOOL = "UiStateMenu.ENTER_TOOL"
    /**
     * The value differs from the constant name; listeners match on the string value.
     */
    const val ACTION_ENTER_PARENT = "UiStateMenu.ENTER_GROUND"
    const val ACTION_LEAVE_TOOL = "UiStateMenu.LEAVE_TOOL"
    const val ACTION_CANCEL_AND_LEAVE = "UiStateMenu.CANCEL_AND_LEAVE"
    const val ACTION_ACCEPT_AND_LEAVE = "UiStateMenu.ACCEPT_AND_LEAVE"
    const val ACTION_LEAVE_AND_REVERT_TOOL = "UiStateMenu.LEAVE_AND_REVERT_TOOL"
    const val ACTION_REFRESH_PANEL = "UiStateMenu.REFRESH_PANEL"
  }
}
