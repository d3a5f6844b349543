/*
 * Stand-in for androidx.camera.core.Camera of the camera device library (androidx.camera, not
 * served outside a device): the camera that ProcessCameraProvider.bindToLifecycle returns.
 */
package androidx.camera.core

class Camera internal constructor() {
  val cameraControl = CameraControl()
}
