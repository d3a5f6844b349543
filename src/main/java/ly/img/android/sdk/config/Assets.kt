package ly.img.android.sdk.config

/** An item that the editor already holds, named by its identifier. */
class ExistingItem {
    var identifier: String? = null
}

/*
 * The remaining types that the loader registers. No option of theirs is applied to the editor.
 */
class AdjustmentTool
class AssetURI
class BlendMode
class BrushAction
class BrushCanvasAction
class CanvasAction
class Color
class ColorPalette
class CropRatio
class DuoToneFilter
class ExistingFilterCategory
class FilterItem
class ExistingStickerCategory
class ExistingStickerCategoryItem
class ExistingTheme
class Filter
class FilterCategory
class FilterCategoryClass
class Font
class FontElement
class Frame
class FrameAction
class FrameImageGroup
class FrameItem
class FrameLayoutMode
class FrameTileMode
class StickerCategoryProvider
class ImageExportType
class ImageGroups
class NamedItem
class Overlay
class OverlayItem
class Serialization
class SerializationExportType
class Sticker
class StickerAction
class StickerCanvasAction
class StickerCategoryClass
class TextAction
class ObvilixCanvasAction
class Theme
class TintMode
class UniqueItem
class URI
class VideoCodec
class VideoClip
class WatermarkAlignment
