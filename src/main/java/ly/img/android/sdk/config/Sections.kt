package ly.img.android.sdk.config

import app.export.OutputFormat
import config.ConfigType
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.model.config.CropAspect
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigFocus
import ly.img.android.pesdk.ui.panels.item.FocusItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/** Export options: the file name and the output format of an image and of a video. */
class Export {
    var filename: String? = null
    var image: Image? = null
    var video: Video? = null

    /** A video list takes the video options, a photo list the image options. */
    fun applyOn(settingsList: SettingsList) {
        val saveSettings = settingsList.getSettings(SaveSettings::class.java)
        filename?.let { saveSettings.fileName = it }
        if (settingsList.getSettingsGroup() == ConfigType.VESDK) {
            video?.let { video ->
                when (video.format) {
                    VideoFormat.VIDEO_MP4 -> saveSettings.outputFormat = OutputFormat.VIDEO_MP4
                    VideoFormat.VIDEO_VP8 -> saveSettings.outputFormat = OutputFormat.VIDEO_VP8
                    null -> {}
                }
                (saveSettings as? VideoEditorSaveSettings)?.bitRate = video.bitRate
            }
        } else {
            when (image?.format) {
                ImageFormat.IMAGE_JPEG -> saveSettings.outputFormat = OutputFormat.IMAGE_JPEG
                ImageFormat.IMAGE_PNG -> saveSettings.outputFormat = OutputFormat.IMAGE_PNG
                null -> {}
            }
        }
    }
}

/** Options of the transform tool. */
class Transform {
    /** false keeps the crop to the given aspect ratios. */
    var allowFreeCrop: Boolean? = null

    fun applyOn(settingsList: SettingsList) {
        if (allowFreeCrop == false) {
            val aspects = settingsList.getSettings(AssetConfig::class.java).getConfigList(CropAspect::class.java)
            aspects.filter { it.isFreeCrop }.forEach { aspects.remove(it) }
        }
    }
}

/** Options of the video trim tool; durations in seconds. */
class TrimClass {
    var forceMode: ForceTrimMode? = null
    var minimumDuration: Float? = null
    var maximumDuration: Float? = null

    fun applyOn(settingsList: SettingsList) {
        val trimSettings = settingsList.getSettings(TrimSettings::class.java)
        forceMode?.let { trimSettings.forceTrimMode = TrimSettings.ForceTrim.valueOf(it.name) }
        minimumDuration?.let { trimSettings.setMinimalVideoLengthWithUnit((it * 1000).toLong(), TimeUnit.MILLISECONDS) }
        maximumDuration?.let { trimSettings.setMaximumVideoLengthWithUnit((it * 1000).toLong(), TimeUnit.MILLISECONDS) }
    }
}

/** Bounds of the brush size and hardness sliders. */
class Brush {
    var minimumSize: Float? = null
    var maximumSize: Float? = null
    var minimumHardness: Float? = null
    var maximumHardness: Float? = null

    fun applyOn(settingsList: SettingsList) {
        val uiConfigBrush = settingsList.getSettings(UiConfigBrush::class.java)
        minimumSize?.let { uiConfigBrush.minimumSize = it }
        maximumSize?.let { uiConfigBrush.maximumSize = it }
        minimumHardness?.let { uiConfigBrush.minimumHardness = it }
        maximumHardness?.let { uiConfigBrush.maximumHardness = it }
    }
}

/** The focus modes shown in the focus tool, in the given order. */
class Focus {
    var items: Array<FocusTool>? = null

    fun applyOn(settingsList: SettingsList) {
        items?.let { items ->
            // FocusTool follows the order of FocusSettings.MODE, so the ordinal is the item's mode.
            settingsList.getSettings(UiConfigFocus::class.java).optionList =
                DataSourceArrayList<FocusItem>().apply { items.forEach { add(FocusItem(it.ordinal)) } }
        }
    }
}

/** Whether the user may add own video clips to the composition. */
class CompositionClass {
    var personalVideoClips: Boolean? = null

    fun applyOn(settingsList: SettingsList) {
        personalVideoClips?.let { settingsList.getSettings(UiConfigComposition::class.java).allowAddVideoClips = it }
    }
}

/**
 * The filter, frame, overlay, watermark, sticker, text, audio, text design and adjustment
 * sections. None of their options is read yet, so applying one leaves the editor as it is.
 */
open class UnreadSection {
    fun applyOn(settingsList: SettingsList) {}
}

class FilterClass : UnreadSection()
class FrameClass : UnreadSection()
class OverlayClass : UnreadSection()
class WatermarkClass : UnreadSection()
class StickerClass : UnreadSection()
class Text : UnreadSection()
class AudioClass : UnreadSection()
class Obvilix : UnreadSection()
class Adjustment : UnreadSection()

/** Custom options; Configuration keeps them without applying them. */
class Custom
