package state

/**
 * A value that saves its own state for the history and can be reverted to it.
 */
interface Revertible {
  fun createSavedState(): Any?

  fun revert(savedState: Any?)
}
