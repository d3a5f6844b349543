/*
 * A single lookup table from a subscriber class to the EventAccessor object that serves it, plus a
 * register hook for settings holders. The table is built once, when the object is first touched,
 * by constructing one accessor per entry with no arguments; that one instance then serves every
 * holder. Keys are Class objects matched exactly, so a class missing from the table finds nothing
 * under its own key. Every class named in the table must be loadable when it is built, because
 * building it references each one.
 */
package generated

import app.state.SettingsState
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.decoder.sound.`$AudioCompositionPCMData_EventAccessor`
import ly.img.android.pesdk.backend.decoder.sound.`$AudioSourcePlayer_EventAccessor`
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.`$LoadState_EventAccessor`
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.`$TransformSettings_EventAccessor`
import ly.img.android.pesdk.backend.layer.AspectRotationLayer
import ly.img.android.pesdk.backend.layer.ColorPipetteLayer
import ly.img.android.pesdk.backend.layer.`$ColorPipetteLayer_EventAccessor`
import ly.img.android.pesdk.backend.layer.CropOverlayLayer
import ly.img.android.pesdk.backend.layer.FrameCropLayer
import ly.img.android.pesdk.backend.layer.FrameLayer
import ly.img.android.pesdk.backend.layer.OverlayBlendLayer
import ly.img.android.pesdk.backend.layer.OverlayLayer
import ly.img.android.pesdk.backend.layer.FocusCallbacks
import ly.img.android.pesdk.backend.layer.FocusLayer
import ly.img.android.pesdk.backend.layer.base.AbstractLayer
import ly.img.android.pesdk.backend.layer.base.`$AbstractLayer_EventAccessor`
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.operator.rox.`$RoxLoadOperation_EventAccessor`
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation
import ly.img.android.pesdk.backend.operator.rox.`$RoxAdjustOperation_EventAccessor`
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation
import ly.img.android.pesdk.backend.operator.rox.`$RoxClarityOperation_EventAccessor`
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation
import ly.img.android.pesdk.backend.operator.rox.`$RoxSharpnessOperation_EventAccessor`
import ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation
import ly.img.android.pesdk.backend.operator.rox.`$RoxFocusOperation_EventAccessor`
import ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation
import ly.img.android.pesdk.backend.operator.rox.`$RoxCropMaskOperation_EventAccessor`
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.`$UiStateMenu_EventAccessor`
import ly.img.android.pesdk.ui.widgets.EditorToolbar
import ly.img.android.pesdk.ui.widgets.`$EditorToolbar_EventAccessor`
import ly.img.android.pesdk.ui.widgets.ToolContainer
import ly.img.android.pesdk.ui.widgets.`$ToolContainer_EventAccessor`
import ly.img.android.pesdk.backend.views.EditorView
import ly.img.android.pesdk.backend.views.`$EditorView_EventAccessor`
import ly.img.android.pesdk.ui.panels.BrushCallbacks
import ly.img.android.pesdk.ui.panels.BrushToolPanel
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel
import ly.img.android.pesdk.ui.panels.`$ColorOptionToolPanel_EventAccessor`
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel
import ly.img.android.pesdk.ui.panels.`$AdjustmentToolPanel_EventAccessor`
import ly.img.android.pesdk.ui.panels.TransformToolPanel
import ly.img.android.pesdk.ui.panels.`$TransformToolPanel_EventAccessor`
import ly.img.android.pesdk.backend.layer.FlipTransformTargetB
import ly.img.android.pesdk.backend.layer.ObviLixLayer
import ly.img.android.pesdk.backend.layer.TransformFlipLayerAlt
import ly.img.android.pesdk.backend.layer.`$ObviLixLayer_EventAccessor`
import ly.img.android.pesdk.ui.panels.TrimPanelBindings
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel
import ly.img.android.pesdk.ui.panels.VideoTrimCallbacks
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel
import ly.img.android.pesdk.ui.panels.`$AudioOverlayOptionsToolPanel_EventAccessor`
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel
import ly.img.android.pesdk.ui.panels.`$VideoCompositionToolPanel_EventAccessor`
import ly.img.android.pesdk.ui.panels.ObviLixOptionCallbacks
import ly.img.android.pesdk.ui.panels.ObviLixOptionToolPanel
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel
import ly.img.android.pesdk.ui.panels.`$TextOptionToolPanel_EventAccessor`
import ly.img.android.pesdk.ui.panels.LegacyObviLixOptionToolPanel
import ly.img.android.pesdk.ui.panels.`$LegacyObviLixOptionToolPanel_EventAccessor`
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel
import ly.img.android.pesdk.ui.panels.`$FrameOptionToolPanel_EventAccessor`
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.`$SpriteDurationToolPanel_EventAccessor`
import model.EventAccessor
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.`$EditorActivity_EventAccessor`
import ly.img.android.pesdk.backend.layer.ImageStickerLayer
import ly.img.android.pesdk.backend.layer.BrushLayer
import ly.img.android.pesdk.backend.layer.EditorShowStateLayer
import ly.img.android.pesdk.backend.layer.`$ImageStickerLayer_EventAccessor`

/**
 * The event accessor of each subscriber class, written by hand as `$Class_EventAccessor` beside
 * the class.
 */
object GeneratedEventAccessors {
  @JvmStatic
  val accessorMap: HashMap<Class<*>, EventAccessor> = hashMapOf(
    LoadState::class.java to `$LoadState_EventAccessor`(),
    EditorActivity::class.java to `$EditorActivity_EventAccessor`(),
    AudioCompositionPCMData::class.java to `$AudioCompositionPCMData_EventAccessor`(),
    AudioSourcePlayer::class.java to `$AudioSourcePlayer_EventAccessor`(),
    TransformSettings::class.java to `$TransformSettings_EventAccessor`(),
    AbstractLayer::class.java to `$AbstractLayer_EventAccessor`(),
    CropOverlayLayer::class.java to AspectRotationLayer(),
    FocusLayer::class.java to FocusCallbacks(),
    ColorPipetteLayer::class.java to `$ColorPipetteLayer_EventAccessor`(),
    RoxLoadOperation::class.java to `$RoxLoadOperation_EventAccessor`(),
    RoxAdjustOperation::class.java to `$RoxAdjustOperation_EventAccessor`(),
    RoxClarityOperation::class.java to `$RoxClarityOperation_EventAccessor`(),
    RoxSharpnessOperation::class.java to `$RoxSharpnessOperation_EventAccessor`(),
    RoxFocusOperation::class.java to `$RoxFocusOperation_EventAccessor`(),
    RoxCropMaskOperation::class.java to `$RoxCropMaskOperation_EventAccessor`(),
    UiStateMenu::class.java to `$UiStateMenu_EventAccessor`(),
    ToolContainer::class.java to `$ToolContainer_EventAccessor`(),
    EditorToolbar::class.java to `$EditorToolbar_EventAccessor`(),
    EditorView::class.java to `$EditorView_EventAccessor`(),
    OverlayLayer::class.java to OverlayBlendLayer(),
    AdjustmentToolPanel::class.java to `$AdjustmentToolPanel_EventAccessor`(),
    TransformToolPanel::class.java to `$TransformToolPanel_EventAccessor`(),
    // psticker: the image sticker layer
    ImageStickerLayer::class.java to `$ImageStickerLayer_EventAccessor`(),
    // render2: the text layer's flip and transformation events
    FlipTransformTargetB::class.java to TransformFlipLayerAlt(),
    BrushLayer::class.java to EditorShowStateLayer(),
    VideoTrimToolPanel::class.java to VideoTrimCallbacks(),
    VideoCompositionTrimToolPanel::class.java to TrimPanelBindings(),
    VideoCompositionToolPanel::class.java to `$VideoCompositionToolPanel_EventAccessor`(),
    AudioOverlayOptionsToolPanel::class.java to `$AudioOverlayOptionsToolPanel_EventAccessor`(),
    // psticker: the image sticker layer
    ImageStickerLayer::class.java to `$ImageStickerLayer_EventAccessor`(),
    // ptext: the text and text design layers
    ObviLixLayer::class.java to `$ObviLixLayer_EventAccessor`(),
    BrushToolPanel::class.java to BrushCallbacks(),
    ColorOptionToolPanel::class.java to `$ColorOptionToolPanel_EventAccessor`(),
    // pframe: the frame layer
    FrameLayer::class.java to FrameCropLayer(),
    ObviLixOptionToolPanel::class.java to ObviLixOptionCallbacks(),
    TextOptionToolPanel::class.java to `$TextOptionToolPanel_EventAccessor`(),
    LegacyObviLixOptionToolPanel::class.java to `$LegacyObviLixOptionToolPanel_EventAccessor`(),
    FrameOptionToolPanel::class.java to `$FrameOptionToolPanel_EventAccessor`(),
    SpriteDurationToolPanel::class.java to `$SpriteDurationToolPanel_EventAccessor`(),
  )

  /**
   * Called for each new settings holder. The accessors are static, so there is nothing to add per
   * holder; the call loads the table before the first event.
   */
  @JvmStatic
  fun register(settingsHolder: SettingsState) {
    // Reading a member of the object forces its initializer to run, so the first call builds the
    // whole table, and each later call only reads a stored count at no real cost. The size itself
    // is thrown away. If nothing read the table earlier, any failure to construct an accessor
    // shows up at this call rather than at the first event.
    accessorMap.size
  }
}
