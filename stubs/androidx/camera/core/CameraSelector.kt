/*
 * Stand-in for androidx.camera.core.CameraSelector of the camera device library (androidx.camera,
 * not served outside a device): the two default lenses.
 */
package androidx.camera.core

class CameraSelector private constructor(internal val lensFacing: Int) {
  companion object {
    const val LENS_FACING_FRONT = 0
    const val LENS_FACING_BACK = 1

    @JvmField
    val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)

    @JvmField
    val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)
  }
}
