package ly.img.android.sdk.config

/** Options of the transform tool. */
class Transform {
    /** false keeps the crop to the given aspect ratios. */
    var allowFreeCrop: Boolean? = null
}

/** Options of the video trim tool; durations in seconds. */
class TrimClass {
    var forceMode: ForceTrimMode? = null
    var minimumDuration: Float? = null
    var maximumDuration: Float? = null
}

/** When a video is trimmed to the allowed duration ("if-needed" reads as IF_NEEDED). */
enum class ForceTrimMode {
    ALWAYS,
    SILENT,
    IF_NEEDED
}

/** Bounds of the brush size and hardness sliders. */
class Brush {
    var minimumSize: Float? = null
    var maximumSize: Float? = null
    var minimumHardness: Float? = null
    var maximumHardness: Float? = null
}

/** The focus modes shown in the focus tool, in the given order. */
class Focus {
    var items: Array<FocusTool>? = null
}

/** A focus mode, in the order of the focus modes of the editor. */
enum class FocusTool {
    NONE,
    RADIAL,
    MIRRORED,
    LINEAR,
    GAUSSIAN
}

/** Whether the user may add own video clips to the composition. */
class CompositionClass {
    var personalVideoClips: Boolean? = null
}
