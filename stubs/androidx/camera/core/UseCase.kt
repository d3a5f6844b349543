/*
 * Stand-in for androidx.camera.core.UseCase of the camera device library (androidx.camera, not
 * served outside a device): a use case knows the lens it is bound to.
 */
package androidx.camera.core

abstract class UseCase {
  /** The lens this use case is bound to by ProcessCameraProvider.bindToLifecycle, or null. */
  @Volatile
  internal var boundSelector: CameraSelector? = null
}
