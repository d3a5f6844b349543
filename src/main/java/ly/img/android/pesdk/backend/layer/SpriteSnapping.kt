package ly.img.android.pesdk.backend.layer

/**
 * Snapping of the sprite layers (stickers, texts, text designs) while they are rotated or moved,
 * as the configuration sets it: the rotation snap points, the snap range and the guides.
 */
object SpriteSnapping {

    /** The angles in degrees that a rotated sprite snaps to; empty switches rotation snapping off. */
    @JvmField
    var SORTED_ROTATION_SNAP_POINTS: FloatArray = floatArrayOf(0f, 90f, 180f, 270f)

    /** How near, in dp, a sprite must come to a snap point or guide to snap to it. */
    @JvmField
    var SNAP_RANGE_IN_DP: Float = 20f

    /** The edge guides as relative insets from each side of the image; NaN switches a guide off. */
    @JvmField
    var guideTop: Float = Float.NaN
    @JvmField
    var guideLeft: Float = Float.NaN
    @JvmField
    var guideRight: Float = Float.NaN
    @JvmField
    var guideBottom: Float = Float.NaN

    /** Whether a sprite snaps to the horizontal and the vertical centre line. */
    @JvmField
    var guideHorizontalCenter: Boolean = true
    @JvmField
    var guideVerticalCenter: Boolean = true
}
