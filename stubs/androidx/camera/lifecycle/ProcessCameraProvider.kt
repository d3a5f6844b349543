/*
 * Stand-in for androidx.camera.lifecycle.ProcessCameraProvider of the camera device library
 * (androidx.camera, not served outside a device): binds use cases to one lens of a stand-in camera
 * until they are unbound. Ready at once.
 */
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.DoneFuture
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
  private val bound = LinkedHashSet<UseCase>()

  @Synchronized
  fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera {
    useCases.forEach {
      check(it.boundSelector == null || it.boundSelector === cameraSelector) { "Use case already bound to another camera" }
      it.boundSelector = cameraSelector
      bound.add(it)
    }
    return Camera()
  }

  @Synchronized
  fun unbind(vararg useCases: UseCase) {
    useCases.forEach {
      it.boundSelector = null
      bound.remove(it)
    }
  }

  @Synchronized
  fun unbindAll() = unbind(*bound.toTypedArray())

  companion object {
    private val instance = ProcessCameraProvider()

    @JvmStatic
    fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = DoneFuture(instance)
  }
}
