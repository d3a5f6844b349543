package paint

import brush.BrushState
import ly.img.android.pesdk.utils.VertexList

/**
 * One stroke of a [Painting]: the brush it is painted with and its points, relative to the image.
 */
class TextChunk(val brush: BrushState) {

  val points = VertexList()

  /** True once the stroke has ended; a closed stroke shorter than a dab is drawn as one dot. */
  var isClosed = false
    internal set

  internal fun copy(): TextChunk = TextChunk(brush).also {
    it.points.addAll(points)
    it.isClosed = isClosed
  }
}
