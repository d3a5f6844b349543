/*
 * Builds a resizable frame from four corner brackets joined by four line segments, all added as
 * children of this container. The init block creates the children, derives the minimum size from
 * the bracket sizes plus insets, and centres the pivot. layoutElements moves the right and bottom
 * brackets to the given margins and then stretches each line across the gap between two brackets'
 * bounds, keeping edgeInset dp clear at both ends. The outer size is widened by cornerScale dp on
 * every side.
 */
package layer.ui

open class CornerFrame : ContainerLayer() {

	private val topLeft: ShapeLayer
	private val topRight: ShapeLayer
	private val bottomLeft: ShapeLayer
	private val bottomRight: ShapeLayer
	private val lines: List<LineSegment>

	init {
		// Each bracket gets its own colour, taken once from ContainerLayer.nextColor. The returned
		// layer is kept so that layout can move it later.
		topLeft = addTo(CornerBracket(CornerBracket.Corner.TOP_LEFT).also { it.setColor(topLeftColor) }, getChildren())
		topRight = addTo(CornerBracket(CornerBracket.Corner.TOP_RIGHT).also { it.setColor(topRightColor) }, getChildren())
		bottomLeft = addTo(CornerBracket(CornerBracket.Corner.BOTTOM_LEFT).also { it.setColor(bottomLeftColor) }, getChildren())
		bottomRight = addTo(CornerBracket(CornerBracket.Corner.BOTTOM_RIGHT).also { it.setColor(bottomRightColor) }, getChildren())

		// layoutElements depends on this fixed order: 0 is the top line, 1 the bottom, 2 the left
		// and 3 the right.
		lines = addAllTo(List(4) { LineSegment(width = CornerFrame.lineWidth) }, getChildren())


		// The minimum leaves room for two brackets and two insets. Example: with 14 dp brackets
		// and a 5 dp inset at density 2, the result is (28 + 10) * 2 = 76 px.
		setMinWidth(
			(CornerBracket.edgeWidth * 2f +
					edgeInset * 2f) * getDensity()
		)
		setMinHeight(
			(CornerBracket.edgeHeight * 2f +
					edgeInset * 2f) * getDensity()
		)
		getPivot().also {
			it[0] = 0.5f
			it[1] = 0.5f
		}

	}

	/**
	 * marginLeft and marginTop are the x and y given to the right-hand and bottom brackets. This
	 * method never moves topLeft.
	 */
	override fun layoutElements(marginLeft: Float, marginTop: Float) {
		topRight.setX(marginLeft)
		topRight.setY(0f)
		bottomRight.setX(marginLeft)
		bottomRight.setY(marginTop)
		bottomLeft.setX(0f)
		bottomLeft.setY(marginTop)

		// The top line starts edgeInset dp to the right of the top-left bracket and ends edgeInset
		// dp before the top-right one, along their top edges.
		lines[0].also { line ->
			val topLeftBox = topLeft.getBounds()
			val topRightBox = topRight.getBounds()
			line.placeAt(
				topLeftBox.right +
						getDensity() * CornerFrame.edgeInset,
				topLeftBox.top,
				topRightBox.left -
						getDensity() * CornerFrame.edgeInset,
				topRightBox.top,
				LineSegment.VerticalAlign.TOP
			)

			// The bounds objects are released with recycle once their edges have been read.
			topLeftBox.recycle()
			topRightBox.recycle()
		}

		lines[1].also { line ->
			val bottomLeftBox = bottomLeft.getBounds()
			val bottomRightBox = bottomRight.getBounds()

			line.placeAt(
				bottomLeftBox.right +
						getDensity() * CornerFrame.edgeInset,
				bottomLeftBox.bottom,
				bottomRightBox.left -
						getDensity() * CornerFrame.edgeInset,
				bottomRightBox.bottom,
				LineSegment.VerticalAlign.TOP
			)

			bottomLeftBox.recycle()
			bottomRightBox.recycle()
		}

		// The left line runs down the left edges, from below the top-left bracket to above the
		// bottom-left one.
		lines[2].also { line ->
			val topLeftBox = topLeft.getBounds()
			val bottomLeftBox = bottomLeft.getBounds()

			line.placeAt(
				topLeftBox.left,
				topLeftBox.bottom +
						getDensity() * CornerFrame.edgeInset,
				bottomLeftBox.left,
				bottomLeftBox.top -
						getDensity() * CornerFrame.edgeInset,
				LineSegment.VerticalAlign.TOP
			)

			topLeftBox.recycle()
			bottomLeftBox.recycle()
		}

		// This line is given from bottom to top. placeAt derives the rotation from the endpoint
		// order, so swapping the endpoints changes the segment's angle.
		lines[3].also { line ->
			val topRightBox = topRight.getBounds()
			val bottomRightBox = bottomRight.getBounds()
			line.placeAt(
				bottomRightBox.right,
				bottomRightBox.top -
						getDensity() * CornerFrame.edgeInset,
				topRightBox.right,
				topRightBox.bottom +
						getDensity() * CornerFrame.edgeInset,
				LineSegment.VerticalAlign.TOP
			)
			topRightBox.recycle()
			bottomRightBox.recycle()
		}

	}

	/**
	 * Adds cornerScale dp on each side. Example: at density 2, the outer width grows by 8 * 2 * 2
	 * = 32 px.
	 */
	override fun getOuterWidth(): Float {
		return super.getOuterWidth() +
				CornerFrame.cornerScale * getDensity() * 2f
	}

	override fun getOuterHeight(): Float {
		return super.getOuterHeight() +
				CornerFrame.cornerScale * getDensity() * 2f
	}


	/**
	 * lineWidth is in dp. It also sets the bracket stroke width and the default LineSegment width.
	 */
	companion object {
		val lineWidth = 2f
        private val cornerScale = 8f
        private val edgeInset = 5f // dp

        private val topLeftColor = ContainerLayer.nextColor()
        private val topRightColor = ContainerLayer.nextColor()
        private val bottomLeftColor = ContainerLayer.nextColor()
        private val bottomRightColor = ContainerLayer.nextColor()
    }
}
