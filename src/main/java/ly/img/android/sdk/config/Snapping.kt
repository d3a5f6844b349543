package ly.img.android.sdk.config

/** Snapping of sprites while they are rotated or moved. */
class Snapping {
    var rotation: Rotation? = null
    var position: Position? = null
}

/** Rotation snapping: the angles (in degrees) to snap to, and the snap range in dp. */
class Rotation {
    var enabled: Boolean? = null
    var snapToAngles: FloatArray? = null
    var threshold: Float? = null
}

/**
 * Position snapping: the guides at the edges (relative insets, NaN switches a guide off), the
 * centre guides, and the snap range in dp.
 */
class Position {
    var enabled: Boolean? = null
    var snapToTop: Float? = null
    var snapToLeft: Float? = null
    var snapToRight: Float? = null
    var snapToBottom: Float? = null
    var snapToHorizontalCenter: Boolean? = null
    var snapToVerticalCenter: Boolean? = null
    var threshold: Float? = null
}
