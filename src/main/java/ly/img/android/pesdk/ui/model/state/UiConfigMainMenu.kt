/*
 * Builds the main edit menu's configuration as parcelable ImglySettings properties: the tool list,
 * the quick-options row, flags for single-tool use and a close-confirmation dialog, and an
 * optional initial tool. onCreate adjusts the quick options to the config type, fills a default
 * tool list only when none was supplied, and then calls applyInitialTool. That last step reads
 * isSingleToolMode, which depends on singleToolUse, the final tool list and the singleToolModeIds
 * set. It writes the resulting tool id into the UiStateMenu state model, so the tool list must be
 * settled before applyInitialTool runs, which is why it comes last in onCreate.
 */
package ly.img.android.pesdk.ui.model.state

import adjustment.AdjustmentIds
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import audio.AudioOverlayIds
import brush.BrushIds
import config.ConfigOption
import config.ConfigType
import filter.FilterIds
import focus.FocusIds
import frame.FrameIds
import app.itemlist.IdentifiedItemList
import delegates.NullableFallbacks
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel
import ly.img.android.pesdk.ui.panels.BrushToolPanel
import ly.img.android.pesdk.ui.panels.FilterToolPanel
import ly.img.android.pesdk.ui.panels.FocusToolPanel
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel
import ly.img.android.pesdk.ui.panels.OverlayToolPanel
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import ly.img.android.pesdk.ui.panels.ObviLixToolPanel
import ly.img.android.pesdk.ui.panels.TextToolPanel
import ly.img.android.pesdk.ui.panels.TransformToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem
import ly.img.android.pesdk.ui.panels.item.IntegerItem
import ly.img.android.pesdk.ui.panels.item.ItemGroupFactory
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.utils.DataSourceArrayList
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
 * UiConfigMainMenu is responsible for the tools list in the main edit menu.
 */
class UiConfigMainMenu : ImglySettings {

    /**
     * Java callers also get a no-argument constructor, which passes a null Parcel to the
     * superclass.
     */
    @JvmOverloads
    constructor(source: Parcel? = null) : super(source)

    /**
     * Has no default and is only read by getInitialTool and by the warning in applyInitialTool.
     */
    private val initialToolValue: String? by PropertyBuilder(
        defValue = null,
        String::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    fun getInitialTool(): String? = initialToolValue

    /**
     * Starts empty; onCreate fills in defaults only if it is still empty at that point, so a list
     * set before onCreate is kept as is.
     */
    val toolList: IdentifiedItemList<ToolItem> by PropertyBuilder(
        defValue = IdentifiedItemList<ToolItem>(),
        IdentifiedItemList::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Enables the single tool mode, see [isSingleToolMode].
     */
    var singleToolUse: Boolean by PropertyBuilder(
        defValue = true,
        Boolean::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    val showConfirmCloseDialog: Boolean by PropertyBuilder(
        defValue = true,
        Boolean::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Three groups go to ItemGroupFactory.addGroups: the bgRemoval item (value 4) with the
     * muteUnmute item (3), the playPause item (2) alone, and two plain toggles with values 0 and 1
     * that start off. Values 3 and 2 matter because onCreate replaces exactly those entries
     * outside VESDK.
     */
    val quickOptionsList: DataSourceArrayList<IntegerItem> by PropertyBuilder(
        defValue = DataSourceArrayList<IntegerItem>().also {
            ItemGroupFactory.addGroups(list = it, groups = listOf(
                listOf(
                    ImageToggleItem(
                        4,
                        IdResources.bgRemovalLabel,
                        ImageSource.create(IconResources.bgRemovalIcon)
                    ),
                    ImageToggleItem(
                        3,
                        IdResources.mediaControlLabel,
                        ImageSource.create(IconResources.muteUnmuteIcon)
                    )
                ),
                listOf(
                    ImageToggleItem(
                        2,
                        IdResources.mediaControlLabel,
                        ImageSource.create(IconResources.playPauseOptionIcon)
                    )
                ),
                listOf(
                    ToggleItem(0, IconResources.primaryToggleIcon, false),
                    ToggleItem(1, IconResources.secondaryToggleIcon, false)
                )
            )
            )
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Widens the superclass clone to public; the result is typed Any, so callers cast it.
     */
    public override fun clone(): Any = super.clone()

    /**
     * Always reports this settings object as not revertible, whatever the per-property revert
     * strategies are.
     */
    override fun isRevertible(): Boolean = false

    /**
     * Returns true if singleToolUse is enabled, the list contains only one item and this
     * one item is one of [singleToolModeIds].
     */
    val isSingleToolMode: Boolean
        get() = singleToolUse
                && toolList.size == 1
                && toolList.first()?.getKey() in singleToolModeIds

    override fun onCreate() {
        // Superclass setup runs first, before the lists below are inspected or filled.
        super.onCreate()

        // Example: for a non-VESDK config the loop visits every entry and swaps those whose value
        // is 3 or 2, while entries with 4, 0 and 1 stay; for VESDK nothing is replaced.
        if (getConfigType() != ConfigType.VESDK) {
            // Outside VESDK, replace the mute and play/pause options (ids 3 and 2)
            for (i in 0 until quickOptionsList.size) {
                val item = quickOptionsList[i]
                // Items are matched by getValue, not by position, so the check works however
                // addGroups laid out the list.
                if (item.getValue() == 3
                    || item.getValue() == 2) {
                    // Assignment by index keeps the list size unchanged, so the loop bound
                    // computed from quickOptionsList.size stays valid.
                    quickOptionsList[i] = ItemGroupFactory()
                }
            }
        }

        // Fill the default tools, skipping those whose panel classes are missing
        if (toolList.size == 0) {
            // Set once the composition tool is added and read only by the trim check below.
            var videoToolAdded = false
            // Composition, trim and audio tools are only considered for VESDK, and they come
            // before every other tool in the list.
            if (getConfigType() == ConfigType.VESDK) {


                if (supports(ConfigOption.COMPOSITION)) {
                    try {
                        // Instantiating the panel class first means a missing class raises
                        // NoClassDefFoundError before toolList.add, so that tool is just left out;
                        // every tool below repeats this probe-then-add pattern.
                        NullableFallbacks.instantiate(VideoCompositionToolPanel::class)
                        toolList.add(ToolItem("imgly_tool_composition",
                            VideoCompositionIds.TOOL_ID,
                            ImageSource.create(IconResources.compositionToolIcon)))
                        videoToolAdded = true
                    } catch (e: NoClassDefFoundError) {
                        /* ignore missing class */
                    }
                }

                // Trim is an alternative to composition: with both options supported and the
                // composition panel present, only composition is listed; if the composition panel
                // class is missing, videoToolAdded stays false and trim is added instead.
                if (supports(ConfigOption.TRIM) && !videoToolAdded) {
                    try {
                        NullableFallbacks.instantiate(VideoTrimToolPanel::class)
                        toolList.add(ToolItem("imgly_tool_trim",
                            VideoTrimIds.TOOL_ID,
                            ImageSource.create(IconResources.trimToolIcon)))
                    } catch (e: NoClassDefFoundError) {
                        /* ignore missing class */
                    }
                }

                if (supports(ConfigOption.AUDIO)) {
                    try {
                        NullableFallbacks.instantiate(AudioOverlayOptionsToolPanel::class)
                        toolList.add(ToolItem("imgly_tool_audio_overlay_options",
                            AudioOverlayIds.TOOL_ID,
                            ImageSource.create(IconResources.audioToolIcon)))
                    } catch (e: NoClassDefFoundError) {
                        /* ignore missing class */
                    }
                }
            }

            // These blocks run for every config type, and their order is the order of the
            // resulting list: transform, filter, adjustment, focus, sticker, text, text design,
            // overlay, frame, brush.
            if (supports(ConfigOption.TRANSFORM)) {
                try {
                    NullableFallbacks.instantiate(TransformToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_transform",
                                          TransformIds.TOOL_ID,
                                          ImageSource.create(IconResources.transformToolIcon)))
                } catch (e: NoClassDefFoundError) {
                    /* ignore missing class */
                }
            }

            if (supports(ConfigOption.FILTER)) {
                try {
                    NullableFallbacks.instantiate(FilterToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_filter",
                                          FilterIds.TOOL_ID,
                                          ImageSource.create(IconResources.filterToolIcon)))
                } catch (e: NoClassDefFoundError) {
                    /* ignore missing class */
                }
            }

            if (supports(ConfigOption.ADJUSTMENTS)) {
                try {
                    NullableFallbacks.instantiate(AdjustmentToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_adjustment",
                                          AdjustmentIds.TOOL_ID,
                                          ImageSource.create(IconResources.adjustmentToolIcon)))
                } catch (e: NoClassDefFoundError) {
                    /* ignore missing class */
                }
            }

            if (supports(ConfigOption.FOCUS)) {
                try {
                    NullableFallbacks.instantiate(FocusToolPanel::class)
                    // Focus, sticker and text take their id from toolName, while the other tools
                    // use TOOL_ID.
                    toolList.add(ToolItem("imgly_tool_focus",
                                          FocusIds.toolName,
                                          ImageSource.create(IconResources.focusToolIcon)))
                } catch (e: NoClassDefFoundError) {
                    /* ignore missing class */
                }
            }

            if (supports(ConfigOption.STICKER)) {
                try {
                    NullableFallbacks.instantiate(StickerToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_sticker_selection",
                                          StickerIds.toolName,
                                          ImageSource.create(IconResources.stickerToolIcon)))
                } catch (e: NoClassDefFoundError) {
                    /* ignore missing class */
                }
            }

            if (supports(ConfigOption.TEXT)) {
                try {
                    NullableFallbacks.instantiate(TextToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_text",
                                          TextIds.toolName,
                                          ImageSource.create(IconResources.textToolIcon)))
                } catch (e: NoClassDefFoundError) {
                    /* ignore missing class */
                }
            }

            if (supports(ConfigOption.TEXT_DESIGN)) {
                try {
                    NullableFallbacks.instantiate(ObviLixToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_text_design",
                                          ObviLixIds.TOOL_ID,
                                          ImageSource.create(IconResources.obviLixToolIcon)))
                } catch (e: NoClassDefFoundError) {
                    /* ignore missing class */
                }
            }

            if (supports(ConfigOption.OVERLAY)) {
                try {
                    NullableFallbacks.instantiate(OverlayToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_overlay",
                                          OverlayIds.TOOL_ID,
                                          ImageSource.create(IconResources.overlayToolIcon)))
                } catch (e: NoClassDefFoundError) {
                    /* ignore missing class */
                }
            }

            if (supports(ConfigOption.FRAME)) {
                try {
                    NullableFallbacks.instantiate(FrameOptionToolPanel::class)
                    toolList.add(ToolItem("imgly_tool_frame",
                                          FrameIds.TOOL_ID,
                                          ImageSource.create(IconResources.frameToolIcon)))
                } catch (e: NoClassDefFoundError) {
                    /* ignore missing class */
                }
            }

            if (supports(ConfigOption.BRUSH)) {
                try {
                    NullableFallbacks.instantiate(BrushToolPanel::class)
                    toolList.add(
                        ToolItem("imgly_tool_brush",
                                 BrushIds.TOOL_ID,
                                 ImageSource.create(IconResources.brushToolIcon))
                    )
                } catch (e: NoClassDefFoundError) {
                    /* ignore missing class */
                }
            }
        }

        // Runs whether or not defaults were filled, so a preset tool list also gets its
        // single-tool check.
        applyInitialTool()
    }

    /**
     * Keys that allow single tool mode; sticker, text, text design, audio and frame keys are
     * absent, so isSingleToolMode is false when one of those is the only tool.
     */
    private val singleToolModeIds = setOf(
        "imgly_tool_composition",
        "imgly_tool_trim",
        "imgly_tool_transform",
        "imgly_tool_filter",
        "imgly_tool_adjustment",
        "imgly_tool_focus",
        "imgly_tool_overlay",
        "imgly_tool_brush"
    )

    private fun applyInitialTool() {
        // Example: singleToolUse true and a toolList holding only an item whose getKey returns
        // "imgly_tool_filter" sets toolId to that key; with two tools, or a lone sticker item,
        // toolId is set to null.
        getStateModel(UiStateMenu::class.java).toolId =
            if (isSingleToolMode) {
                toolList.first()?.getKey()
            } else {
                null
            }

        // The initial tool only triggers this warning; in single tool mode toolId comes from the
        // sole tool, not from initialToolValue.
        if (isSingleToolMode && initialToolValue != null) {
            Log.w("IMG.LY", "Initial tool is ignored while in single tool mode")
        }
    }

    /**
     * defaultToolId is a plain val here, so Java reaches it through the companion's getter, not a
     * static field.
     */
    companion object {
        /**
         * The default tool ID.
         */
        val defaultToolId = "imgly_tool_transform"

        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigMainMenu> = object : Parcelable.Creator<UiConfigMainMenu> {
            // Rebuilds the settings from the Parcel through the same constructor used for new
            // instances.
            override fun createFromParcel(source: Parcel): UiConfigMainMenu = UiConfigMainMenu(source)

            override fun newArray(size: Int): Array<UiConfigMainMenu?> = arrayOfNulls(size)
        }
    }
}
