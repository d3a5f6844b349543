package backgroundremoval

/**
 * Whether the background of a sticker's image can be removed: not known yet, yes or no.
 */
enum class BackgroundRemovalState {
  UNKNOWN, YES, NO
}
