package element

object TextLayoutUtils {

  /**
   * The size of an image that stands beside a line of text in a frame [maxWidth] wide: the image
   * takes the text's height, and image and text share the width. [textWidth] and [textHeight] may
   * be measured at any text size; returns width and height.
   */
  @JvmStatic
  fun fitImageSize(maxWidth: Float, imageWidth: Float, imageHeight: Float, textWidth: Float, textHeight: Float): FloatArray {
    // The image width per unit of text width, both at the text's height.
    val ratio = imageWidth / imageHeight * textHeight / textWidth
    val width = maxWidth * ratio / (1 + ratio)
    return floatArrayOf(width, width * imageHeight / imageWidth)
  }
}
