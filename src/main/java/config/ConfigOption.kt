package config

/**
 * The editor features that a product ([ConfigType]) may hold.
 */
enum class ConfigOption {
  TRIM,
  COMPOSITION,
  TRANSFORM,
  FILTER,
  ADJUSTMENTS,
  FOCUS,
  STICKER,
  TEXT,
  TEXT_DESIGN,
  OVERLAY,
  FRAME,
  BRUSH,
  AUDIO,
  VIDEO_LIBRARY
}
