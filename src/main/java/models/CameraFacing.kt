package models

/**
 * The side of the device that the camera lens faces.
 */
enum class CameraFacing {
    BACK,
    FRONT,
}
