package ly.img.android.sdk.config

/** The main menu tools, in the configuration's words ("transform", "filter", ...). */
enum class Tool {
    TRANSFORM,
    FILTER,
    ADJUSTMENT,
    FOCUS,
    STICKER,
    TEXT,
    OBVILIX,
    OVERLAY,
    FRAME,
    BRUSH,
    COMPOSITION,
    TRIM,
    AUDIO
}

/** The quick options over the main canvas ("undo", "play-pause", "sound-on-off", ...). */
enum class MainCanvasAction {
    UNDO,
    REDO,
    PLAY_PAUSE,
    SOUND_ON_OFF,
    REMOVE_BACKGROUND
}

/** When a video is trimmed to the allowed duration ("if-needed" reads as IF_NEEDED). */
enum class ForceTrimMode {
    ALWAYS,
    SILENT,
    IF_NEEDED
}

/** A focus mode, in the order of the focus modes of the editor. */
enum class FocusTool {
    NONE,
    RADIAL,
    MIRRORED,
    LINEAR,
    GAUSSIAN
}
