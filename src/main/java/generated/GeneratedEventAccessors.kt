package generated

import app.state.SettingsState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.`$LoadState_EventAccessor`
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.`$TransformSettings_EventAccessor`
import ly.img.android.pesdk.backend.layer.AspectRotationLayer
import ly.img.android.pesdk.backend.layer.CropOverlayLayer
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.`$UiStateMenu_EventAccessor`
import ly.img.android.pesdk.ui.widgets.EditorToolbar
import ly.img.android.pesdk.ui.widgets.`$EditorToolbar_EventAccessor`
import ly.img.android.pesdk.ui.widgets.ToolContainer
import ly.img.android.pesdk.ui.widgets.`$ToolContainer_EventAccessor`
import model.EventAccessor

/**
 * The event accessor of each subscriber class, written by hand as `$Class_EventAccessor` beside
 * the class.
 */
object GeneratedEventAccessors {
  @JvmStatic
  val accessorMap: HashMap<Class<*>, EventAccessor> = hashMapOf(
    LoadState::class.java to `$LoadState_EventAccessor`(),
    TransformSettings::class.java to `$TransformSettings_EventAccessor`(),
    CropOverlayLayer::class.java to AspectRotationLayer(),
    UiStateMenu::class.java to `$UiStateMenu_EventAccessor`(),
    ToolContainer::class.java to `$ToolContainer_EventAccessor`(),
    EditorToolbar::class.java to `$EditorToolbar_EventAccessor`()
  )

  /**
   * Called for each new settings holder. The accessors are static, so there is nothing to add per
   * holder; the call loads the table before the first event.
   */
  @JvmStatic
  fun register(settingsHolder: SettingsState) {
    accessorMap.size
  }
}
