package ly.img.android.pesdk.backend.model.constant

/**
 * How a settings property is saved into and restored from a history dump.
 */
enum class RevertStrategy {
  /** Not saved, never restored. */
  NONE,
  /** The value itself is kept. */
  PRIMITIVE,
  /** A copy of the value is kept. */
  CLONE_REVERT,
  /** A list of settings, each saved with its own dump. */
  SETTINGS_LIST_REVERT,
  /** The value is a [state.Revertible] that saves and restores itself. */
  REVERTIBLE_INTERFACE
}
