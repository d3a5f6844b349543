/*
 * Extends the corner frame with two thick, draggable handles that stand upright at the left and
 * right edges, halfway down the frame. Their length adds to the minimum length, and they are
 * repositioned after the inherited layout on every call.
 */
package layer.ui

class DualLineLayer : CornerFrame() {
    private val lines2: List<LineSegment>

    init {
        // Each handle is size dp long, drawn at twice the frame line width, and rotated 90 degrees
        // so its length runs vertically.
        lines2 = addAllTo(List(2) {
            LineSegment(CornerBracket.edgeColor, CornerFrame.lineWidth * 2f).also {
                it.setWidth(size * getDensity())
                it.setTouchable(true)
                it.setDraggable(true)
                getPivot().also { coords ->
                    coords[0] = 0.5f
                    coords[1] = 0.5f
                }
                it.setRotation(90f)
            }
        }, getChildren())

        // Raises the minimum length by one handle length in pixels.
        setMinLength(
                getMinLength() +
                        size * getDensity()
        )

        lines2[0].setColor(color)
        lines2[1].setColor(color)
    }

    /**
     * Both handles share a y that centres their length on half of marginTop. Example: with
     * marginTop at 200 px and a 56 px handle, y = 100 - 28 = 72. The right handle is shifted by
     * marginLeft.
     */
    override fun layoutElements(marginLeft: Float, marginTop: Float) {
        super.layoutElements(marginLeft, marginTop)

        lines2[0].also { line ->
            line.setX(CornerFrame.lineWidth / 2f)
            line.setY(
                    marginTop / 2f -
                            line.getWidth() / 2f
            )
        }
        lines2[1].also { line ->
            line.setX(CornerFrame.lineWidth / 2f + marginLeft)
            line.setY(

                    marginTop / 2f -
                            line.getWidth() / 2f

            )
        }
    }

    companion object {
        @JvmField
        var size = 28f
        @JvmField
        val color = ContainerLayer.nextColor()
    }


}
