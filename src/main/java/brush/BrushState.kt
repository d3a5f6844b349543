package brush

/**
 * The brush a stroke is painted with: its size and hardness relative to the image (see
 * [ly.img.android.pesdk.utils.ImageTransformContext]) and its ARGB colour.
 */
data class BrushState(val size: Float, val hardness: Float, val color: Int) {

  /** The distance between two dabs along a stroke, relative like [size]. */
  val spacing: Double
    get() = size.toDouble() * SPACING

  private companion object {
    /** Dabs overlap by nine tenths of their size, so a stroke looks continuous. */
    const val SPACING = 0.1
  }
}
