package ly.img.android.acs

/**
 * Told by [CameraManager] when the camera's frame size or rotation changes.
 */
interface CameraSizeListener {
  fun onCameraSizeChanged(rotation: Int, width: Int, height: Int)
}
