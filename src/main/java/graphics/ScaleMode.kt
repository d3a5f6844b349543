package graphics

/**
 * How an image is placed in a rect: FIT scales it to the largest size that fits, keeping its
 * aspect; CENTER keeps its own size. Both centre it in the rect.
 */
enum class ScaleMode {
  FIT,
  CENTER
}
