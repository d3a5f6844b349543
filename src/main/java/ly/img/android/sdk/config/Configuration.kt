/*
 * Holds the editor configuration as nullable option fields and, in a single applyOn call, copies
 * them onto a SettingsList and onto static SpriteSnapping and EditorShowState values. A null field
 * means "leave the current setting alone", so only options that were set take effect. Most nested
 * option objects get the same SettingsList through their own applyOn, in the fixed order written
 * in applyOn. Each step catches NoClassDefFoundError on its own, so a settings class that cannot
 * be loaded skips only that step and the rest still run.
 */
package ly.img.android.sdk.config

import adjustment.AdjustmentIds
import android.util.Log
import audio.AudioOverlayIds
import brush.BrushIds
import config.ConfigOption
import config.ConfigType
import filter.FilterIds
import focus.FocusIds
import frame.FrameIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.SpriteSnapping
import ly.img.android.pesdk.backend.model.state.CanvasSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem
import ly.img.android.pesdk.ui.panels.item.ItemGroupFactory
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import overlay.OverlayIds
import resources.IconResources
import resources.IdResources
import sticker.StickerIds
import text.TextIds
import obvilix.ObviLixIds
import transform.TransformIds
import videocomposition.VideoCompositionIds
import videotrim.VideoTrimIds

/**
 * Every field is public and mutable, and applyOn reads them at call time, so fields should be
 * filled in before applyOn is called.
 */
class Configuration {

    /**
     * Any non-null value only causes an info log line in applyOn; no theme is applied.
     */
    var theme: String? = null

    /**
     * When null, applyOn still runs a freshly constructed Export, so the export step always
     * happens.
     */
    var export: Export? = null
    var tools: Array<Tool>? = null

    /**
     * Only an explicit false is written to the main menu; true and null leave its singleToolUse as
     * it is.
     */
    var singleToolUse: Boolean? = null

    /*
    ImageEditor Options
    */

    var autoSelectSprites: Boolean? = null
    var moveSpritesWithoutSelection: Boolean? = null

    /**
     * Only true has an effect; it also sets the aspect tool to always show and turns
     * transform.allowFreeCrop to false when that was unset.
     */
    var forceCrop: Boolean? = null
    /**
     * Null leaves the quick options untouched, while an empty array clears them and adds only
     * empty groups.
     */
    var mainCanvasActions: Array<MainCanvasAction>? = null

    /*
    Zoom Options
    */

    var enableZoom: Boolean? = null

    /*
    Snapping Options
    */

    var snapping: Snapping? = null

    /**
     * These four, and text, start with instances rather than null, so their applyOn runs by
     * default unless a caller sets them to null.
     */
    var filter: FilterClass? = FilterClass()
    var frame: FrameClass? = FrameClass()
    var overlay: OverlayClass? = OverlayClass()
    /**
     * Watermark, unlike the fields above, is off by default and runs only when assigned.
     */
    var watermark: WatermarkClass? = null
    var sticker: StickerClass? = StickerClass()
    var text: Text? = Text()

    /*
    Audio Options
    */

    var audio: AudioClass? = null


    /*
    Compositing Options
    */

    var composition: CompositionClass? = null

    /*
    Obvilix Options
    */

    var obvilix: Obvilix? = null

    /*
    Transform Options
    */

    var transform: Transform? = null

    /*
    Adjustment Options
    */

    var adjustment: Adjustment? = null

    /*
    Brush Options
    */

    var brush: Brush? = null

    /*
    Trim Options
    */

    var trim: TrimClass? = null

    /*
    Focus Options
    */

    var focus: Focus? = null

    /*
    Custom Options
    */

    var custom: Custom? = null


    /**
     * Order matters. forceCrop must run before transform.applyOn reads allowFreeCrop. The position
     * threshold runs after the rotation one and writes the same snap range, so it wins when both
     * are set.
     */
    fun applyOn(settingsList: SettingsList) {

        /*
        Main Setting Options
        */

        tools?.let { tools ->
            fun hasFeature(settings: SettingsList, feature: ConfigOption): Boolean {
                // TRIM also needs the VESDK config type; every other feature only needs
                // isEnabled(feature).
                return settings.isEnabled(feature)
                        && (feature != ConfigOption.TRIM
                        || settings.getSettingsGroup() == ConfigType.VESDK // Trim is only available in the VESDK
                        )
            }

            // A NoClassDefFoundError anywhere in this block ends the whole step, keeping whatever
            // items had already been added to the cleared list.
            try {
                // The same UiConfigMainMenu settings object is fetched again later for
                // singleToolUse and the quick options.
                val uiConfigMainMenu = settingsList.getSettings(UiConfigMainMenu::class.java)
                // The list is changed in place, so the menu sees the new contents without
                // reassigning toolList.
                val toolList = uiConfigMainMenu.toolList

                // Replace the main menu tools with the configured ones, skipping unavailable features
                toolList.clear()

                // Items are added in the order of the tools array, and a tool listed twice is
                // added twice; an empty array leaves the menu with no tools.
                tools.forEach { tool ->
                    val item = when (tool) {
                        // takeIf yields null when the feature check fails, and that null item is
                        // dropped below, so a disabled feature never appears in the menu.
                        Tool.ADJUSTMENT -> ToolItem("imgly_tool_adjustment", AdjustmentIds.TOOL_ID, ImageSource.create(IconResources.adjustmentToolIcon)).takeIf { hasFeature(settingsList, ConfigOption.ADJUSTMENTS) }
                        Tool.FILTER -> ToolItem("imgly_tool_filter", FilterIds.TOOL_ID, ImageSource.create(IconResources.filterToolIcon)).takeIf { hasFeature(settingsList, ConfigOption.FILTER) }
                        Tool.FOCUS -> ToolItem("imgly_tool_focus", FocusIds.toolName, ImageSource.create(IconResources.focusToolIcon)).takeIf { hasFeature(settingsList, ConfigOption.FOCUS) }
                        Tool.BRUSH -> ToolItem("imgly_tool_brush", BrushIds.TOOL_ID, ImageSource.create(IconResources.brushToolIcon)).takeIf { hasFeature(settingsList, ConfigOption.BRUSH) }
                        Tool.FRAME -> ToolItem("imgly_tool_frame", FrameIds.TOOL_ID, ImageSource.create(IconResources.frameToolIcon)).takeIf { hasFeature(settingsList, ConfigOption.FRAME) }
                        Tool.STICKER -> ToolItem("imgly_tool_sticker_selection", StickerIds.toolName, ImageSource.create(IconResources.stickerToolIcon)).takeIf { hasFeature(settingsList, ConfigOption.STICKER) }
                        Tool.COMPOSITION -> ToolItem("imgly_tool_composition", VideoCompositionIds.TOOL_ID, ImageSource.create(IconResources.compositionToolIcon)).takeIf { hasFeature(settingsList, ConfigOption.COMPOSITION) }
                        Tool.TRANSFORM -> ToolItem("imgly_tool_transform", TransformIds.TOOL_ID, ImageSource.create(IconResources.transformToolIcon)).takeIf { hasFeature(settingsList, ConfigOption.TRANSFORM) }
                        Tool.OVERLAY -> ToolItem("imgly_tool_overlay", OverlayIds.TOOL_ID, ImageSource.create(IconResources.overlayToolIcon)).takeIf { hasFeature(settingsList, ConfigOption.OVERLAY) }
                        Tool.TEXT -> ToolItem("imgly_tool_text", TextIds.toolName, ImageSource.create(IconResources.textToolIcon)).takeIf { hasFeature(settingsList, ConfigOption.TEXT) }
                        // This tool is gated by the TEXT_DESIGN option, not by an option with its
                        // own name.
                        Tool.OBVILIX -> ToolItem("imgly_tool_text_design", ObviLixIds.TOOL_ID, ImageSource.create(IconResources.obviLixToolIcon)).takeIf { hasFeature(settingsList, ConfigOption.TEXT_DESIGN) }
                        Tool.AUDIO -> ToolItem("imgly_tool_audio_overlay_options", AudioOverlayIds.TOOL_ID, ImageSource.create(IconResources.audioToolIcon)).takeIf { hasFeature(settingsList, ConfigOption.AUDIO) }
                        // Because of hasFeature, this item needs both the TRIM option and the
                        // VESDK settings group; with any other group it is dropped even when TRIM
                        // is enabled.
                        Tool.TRIM -> ToolItem("imgly_tool_trim", VideoTrimIds.TOOL_ID, ImageSource.create(IconResources.trimToolIcon)).takeIf { hasFeature(settingsList, ConfigOption.TRIM) }
                    }
                    // For example, tools [FILTER, TRIM] with a non-VESDK group produce a menu
                    // holding only the filter item.
                    if (item != null) {
                        toolList.add(item)
                    }
                }
            } catch (e: NoClassDefFoundError) {}
        }

        // False and null both skip this block entirely.
        if (forceCrop == true) {
            try {
                // The aspect tool mode is set before allowFreeCrop is touched, so if
                // UiConfigAspect cannot be loaded the allowFreeCrop default is also skipped.
                settingsList.getSettings(UiConfigAspect::class.java).showToolMode = UiConfigAspect.ShowToolMode.SHOW_TOOL_ALWAYS
                transform?.apply {
                    // An explicit true or false set by the caller is kept; only an unset value
                    // defaults to false, and nothing happens when transform itself is null.
                    if (allowFreeCrop == null) {
                        allowFreeCrop = false
                    }
                }
            } catch (e: NoClassDefFoundError) {}
        }
        // A null value leaves the canvas default unchanged; true and false are both written.
        autoSelectSprites?.let {
            try {
                settingsList.getSettings(CanvasSettings::class.java).autoSelectSprites = it
            } catch (e: NoClassDefFoundError) {}
        }
        moveSpritesWithoutSelection?.let {
            try {
                settingsList.getSettings(CanvasSettings::class.java).moveSpritesWithoutSelection = it
            } catch (e: NoClassDefFoundError) {}
        }

        transform?.applyOn(settingsList)
        adjustment?.applyOn(settingsList)
        brush?.applyOn(settingsList)


        /*
        Zoom Options
        */
        if (enableZoom == false) {
            try {
                // Clear bit 2 of the editor state flags
                val flags = EditorShowState.D
                // The check makes the xor act as a clear: a value of 6 becomes 4, while 4 is left
                // as 4 instead of being toggled to 6.
                if ((flags and 2) == 2) {
                    EditorShowState.D = flags xor 2
                }
            } catch (e: NoClassDefFoundError) {}
        }

        // Zoom and this option both act only on an explicit false.
        if (singleToolUse == false) {
            try {
                settingsList.getSettings(UiConfigMainMenu::class.java).singleToolUse = false
            } catch (e: NoClassDefFoundError) {}
        }
        // Export //
        (export ?: Export()).applyOn(settingsList)

        /*
        Filter Options
        */
        filter?.applyOn(settingsList)

        /*
        Focus Options
        */
        focus?.applyOn(settingsList)

        /*
        Frame Options
        */
        frame?.applyOn(settingsList)

        /*
        Audio Options
        */
        audio?.applyOn(settingsList)


        /*
        Compositing Options
        */
        composition?.applyOn(settingsList)


        /*
            Main Canvas Actions
        */
        mainCanvasActions?.let { actions ->
            try {
                // Despite its name, this holds the main menu settings object, whose
                // quickOptionsList is edited in place.
                val quickOptionList = settingsList.getSettings(UiConfigMainMenu::class.java)
                // The configured actions replace the default quick options.
                quickOptionList.quickOptionsList.clear()
                // The outer listOfNotNull drops nothing, because the inner lists are never null;
                // groups left empty are still passed on. For example, actions [UNDO] give the
                // groups [], [] and [undo toggle].
                ItemGroupFactory.addGroups(
                        list = quickOptionList.quickOptionsList,
                        groups = listOfNotNull(
                                listOfNotNull(
                                        ImageToggleItem(4, IdResources.bgRemovalLabel, ImageSource.create(IconResources.bgRemovalIcon)).takeIf { MainCanvasAction.REMOVE_BACKGROUND in actions },
                                        ImageToggleItem(3, IdResources.mediaControlLabel, ImageSource.create(IconResources.muteUnmuteIcon)).takeIf { MainCanvasAction.SOUND_ON_OFF in actions }
                                ),
                                listOfNotNull(ImageToggleItem(2, IdResources.mediaControlLabel, ImageSource.create(IconResources.playPauseOptionIcon)).takeIf { MainCanvasAction.PLAY_PAUSE in actions }),
                                listOfNotNull(
                                        ToggleItem(0, IconResources.primaryToggleIcon, false).takeIf { MainCanvasAction.UNDO in actions },
                                        ToggleItem(1, IconResources.secondaryToggleIcon, false).takeIf { MainCanvasAction.REDO in actions }
                                )
                        )
                )
            } catch (e: NoClassDefFoundError) {}
        }


        overlay?.applyOn(settingsList)

        snapping?.apply {

            // rotation
            rotation?.apply {
                // Only an explicit false clears the rotation snap points; true and null both go to
                // the else branch.
                if (enabled == false) {
                    val emptyArray = floatArrayOf()
                    try { SpriteSnapping.SORTED_ROTATION_SNAP_POINTS = emptyArray } catch (e: NoClassDefFoundError) {}
                } else {
                    // Angles arrive in any order, e.g. [90, 0, 45] is stored as [0, 45, 90]; a
                    // null array keeps the existing snap points.
                    snapToAngles?.let {
                        // The angles are copied and sorted into ascending order.
                        val sortedRotation = FloatArray(it.size)
                        for (i in it.indices) {
                            sortedRotation[i] = it[i]
                        }
                        sortedRotation.sort()

                        // A new array is stored, so later changes to snapToAngles do not reach
                        // SpriteSnapping.
                        try { SpriteSnapping.SORTED_ROTATION_SNAP_POINTS = sortedRotation } catch (e: NoClassDefFoundError) {}
                    }
                    threshold?.let {
                        // For example, a threshold of 10 becomes 10.0f.
                        val range = it.toFloat()
                        try { SpriteSnapping.SNAP_RANGE_IN_DP = range } catch (e: NoClassDefFoundError) {}
                    }
                }
            }

            // position
            position?.apply {
                // Disabling position snapping writes NaN to all four edge guides, regardless of
                // the snapTo values.
                if (enabled == false) {
                    // All four writes share one try, so a failure on the first leaves all four
                    // guides unchanged.
                    try {
                        SpriteSnapping.guideTop = Float.NaN
                        SpriteSnapping.guideLeft = Float.NaN
                        SpriteSnapping.guideRight = Float.NaN
                        SpriteSnapping.guideBottom = Float.NaN
                    } catch (e: NoClassDefFoundError) {}
                } else {
                    // An unset value leaves its guide as it is; NaN switches the guide off.
                    snapToTop?.let { value ->
                        try { SpriteSnapping.guideTop = value } catch (e: NoClassDefFoundError) {}
                    }
                    // Each guide is written on its own, so setting only snapToLeft changes just
                    // guideLeft.
                    snapToLeft?.let { value ->
                        try { SpriteSnapping.guideLeft = value } catch (e: NoClassDefFoundError) {}
                    }
                    snapToRight?.let { value ->
                        try { SpriteSnapping.guideRight = value } catch (e: NoClassDefFoundError) {}
                    }
                    snapToBottom?.let { value ->
                        try { SpriteSnapping.guideBottom = value } catch (e: NoClassDefFoundError) {}
                    }
                    // The centre flags, too, are written only when non-null.
                    snapToHorizontalCenter?.let {
                        // Each centre flag has its own try, so a failure on one does not stop the
                        // other.
                        try { SpriteSnapping.guideHorizontalCenter = it } catch (e: NoClassDefFoundError) {}
                    }
                    snapToVerticalCenter?.let {
                        try { SpriteSnapping.guideVerticalCenter = it } catch (e: NoClassDefFoundError) {}
                    }
                    // This writes the same SNAP_RANGE_IN_DP as the rotation threshold.
                    threshold?.let {
                        // With rotation threshold 5 and position threshold 8, the snap range ends
                        // at 8.0f.
                        val range = it.toFloat()
                        try { SpriteSnapping.SNAP_RANGE_IN_DP = range } catch (e: NoClassDefFoundError) {}
                    }
                }
            }

        }

        /*
        Sticker Options
        */

        sticker?.applyOn(settingsList)

        /*
        Text Options
        */

        text?.applyOn(settingsList)

        /*
        Trim Options
        */
        trim?.applyOn(settingsList)

        /*
        Obvilix Options
        */
        obvilix?.applyOn(settingsList)

        /*
        Watermark Options
        */

        watermark?.applyOn(settingsList)

        /*
        Theme Options
        */
        if (theme != null) {
            // The theme value is never read beyond this null check.
            Log.i("ConfigLoader", "Runtime Themes not supported in the Android SDK")
        }
    }
}
