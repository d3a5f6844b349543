/*
 * Stand-in for androidx.camera.core.ImageCaptureException of the camera device library
 * (androidx.camera, not served outside a device).
 */
package androidx.camera.core

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) :
  Exception(message, cause)
