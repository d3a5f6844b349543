package app.state

/**
 * Told about each event of the state model it was added to.
 */
fun interface StateChangeListener {
  fun onStateChangeEvent(event: String)
}
