/*
 * Keeps one process-wide camera controller that binds CameraX use cases to a lifecycle owner and
 * holds shared camera state: facing, flash mode, surface size and rotation. Work that needs the
 * camera provider is queued through withProvider and runs on the main executor once the provider
 * future completes. bindPreview binds a preview and keeps the resulting Camera for focusAt. attach
 * stores one capture callback, and bindCamera then binds an ImageCapture, takes a single picture
 * to the callback's output URI and clears the callback. Size changes reach registered canvas
 * listeners through sizeCallback, and flash changes reach managerListener.
 */
package ly.img.android.acs

import android.content.Context
import android.util.Log
import android.view.OrientationEventListener
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import app.AppContext
import java.util.WeakHashMap
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.utils.RecyclableCache
import models.CameraFacing
import models.FlashMode
import storage.UriHelper

class CameraManager private constructor(context: Context) {

  /**
   * Holds surface dimensions that follow the rotation, plus the on-screen size as given. Example:
   * SurfaceSize(1024, 768, 90) stores width 768 and height 1024, while displayWidth and
   * displayHeight stay 1024 and 768.
   */
  inner class SurfaceSize(initialWidth: Int, initialHeight: Int, initialRotation: Int) {
    /**
     * The initializer sets the backing field directly, so the swap in the setter runs only from
     * init and from later assignments.
     */
    private var rotationDegrees: Int = 0
      set(value) {
        field = value
        // A quarter turn swaps width and height
        val quarterTurn = value % 180 == 90
        // The swap works on the current values, not the initial ones, so assigning 90 twice
        // restores the original order. 270 also counts as a quarter turn because 270 % 180 is 90.
        val newWidth = if (quarterTurn) height else width
        val newHeight = if (quarterTurn) width else height
        width = newWidth
        height = newHeight
      }
    private var width: Int = initialWidth
    private var height: Int = initialHeight
    @JvmField
    var displayWidth: Int = initialWidth
    @JvmField
    var displayHeight: Int = initialHeight

    /**
     * Runs after width and height are initialised, so the setter swaps the real values and not the
     * defaults.
     */
    init {
      rotationDegrees = initialRotation
    }

    /**
     * Equality and the hash use only the rotated width and height and ignore display sizes and
     * rotation. For example, 1024x768 at 90 equals 768x1024 at 0.
     */
    override fun equals(other: Any?): Boolean {
      if (other !is SurfaceSize) {
        return false
      }
      return width == other.width && height == other.height
    }

    override fun hashCode(): Int {
      return width * 32713 + height
    }
  }

  private inner class OrientationListener(context: Context) : OrientationEventListener(context) {
    private var lastOrientation: Int = -1
    override fun onOrientationChanged(orientation: Int) {
      if (orientation < 0) {
        return // Orientation unknown, keep the last known state
      }

      // Buckets the device angle into quarter turns: 46..135 gives 270, 136..225 gives 180 and
      // 226..315 gives 90. Anything else, such as 10 or 330, gives 0.
      lastOrientation = when (orientation) {
        in 46..315 -> when {
          orientation <= 135 -> 270
          orientation <= 225 -> 180
          else -> 90
        }
        else -> 0
      }
    }
  }

  private val orientationListener = OrientationListener(AppContext.getAppContext())

  private var cameraFacing = CameraFacing.BACK


  /**
   * Resolves asynchronously, and withProvider defers its work until the future completes.
   */
  private var cameraProviderFuture = ProcessCameraProvider.getInstance(context)
  private val mainExecutor = ContextCompat.getMainExecutor(context)
  /**
   * This fair lock guards canvasListeners between registration, removal and the notification loop
   * in sizeCallback.
   */
  private val lock = ReentrantLock(true)


  private var camera: Camera? = null

  private var captureCallback: CameraView.CaptureCallback? = null
  /**
   * Weak keys let a listener be collected without an explicit removal. Values are always null, so
   * the map serves as a set.
   */
  private val canvasListeners = WeakHashMap<CameraSizeListener, Void?>()

  var managerListener: ManagerListener? = null
  var focusListener: FocusListener? = null


  @get:Synchronized
  var surfaceSize: SurfaceSize = SurfaceSize(1024, 1024, 0)
  /**
   * Takes rotation, width and height in that order, stores them, then forwards the same values to
   * every registered canvas listener while holding the lock.
   */
  val sizeCallback: (Int, Int, Int) -> Unit = { rot, width, height ->
    rotation = rot
    surfaceSize.displayWidth = width
    surfaceSize.displayHeight = height
    lock.withLock {
      canvasListeners.forEach { (canvas, _) ->
        canvas.onCameraSizeChanged(rot, width, height)
      }
    }
  }
  var rotation: Int = 0

  private var previewCache = RecyclableCache<Preview> { }

  /**
   * The body runs later on the main executor inside withProvider, so the monitor covers only the
   * queuing. unbindAll drops any bound preview before the capture is bound. A picture is taken
   * only when a capture callback with an output URI is set, and every path through the callback
   * ends by unbinding the capture and clearing captureCallback, so attach can accept the next one.
   */
  @Synchronized
  private fun bindCamera(lifecycleOwner: LifecycleOwner) {
    withProvider { cameraProvider ->
      val cameraSelector = when (cameraFacing) {
        CameraFacing.BACK -> CameraSelector.DEFAULT_BACK_CAMERA
        CameraFacing.FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
        else -> CameraSelector.DEFAULT_FRONT_CAMERA
      }
      val imageCapture = ImageCapture.Builder()
        .setCameraSelector(cameraSelector)
        .build()

      cameraProvider.unbindAll()
      cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, imageCapture)
      // Flash mode is read when the queued block runs, so a change made before then is applied.
      val flashModeInt = when (flashMode) {
        FlashMode.ON -> ImageCapture.FLASH_MODE_ON
        FlashMode.OFF -> ImageCapture.FLASH_MODE_OFF
        FlashMode.AUTO -> ImageCapture.FLASH_MODE_AUTO
      }
      imageCapture.setFlashMode(flashModeInt)

      // The callback is read when the block runs, and if none is set, no picture is taken.
      captureCallback?.let { captureCallback ->
        captureCallback.getOutputUri()?.let { outputUri ->
          val stream = UriHelper.openOutputStream(outputUri)!!

          val outputFileOptions = ImageCapture.OutputFileOptions.Builder(stream).build()
          imageCapture.takePicture(outputFileOptions, getCanvasExecutor(),
                          object : ImageCapture.OnImageSavedCallback {
                            // Success and error share this end step: it closes the stream while
                            // ignoring close failures, releases the capture use case and clears
                            // the callback, which reopens attach.
                            private fun finishCapture() {
                              runCatching { stream.close() }
                              cameraProvider.unbind(imageCapture)
                              this@CameraManager.captureCallback = null
                            }

                            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                              // Reports through the field rather than the captured local.
                              this@CameraManager.captureCallback?.onImageCaptured(outputUri)
                              finishCapture()
                            }

                            override fun onError(exception: ImageCaptureException) {
                              this@CameraManager.captureCallback?.onImageCaptureFailed(exception)
                              finishCapture()
                            }
                          })
        } ?: run {
          cameraProvider.unbind(imageCapture)
          this@CameraManager.captureCallback = null
        }
      }
    }
  }


  private fun notifyManager() = managerListener?.onChanged(this)

  /**
   * Blocks until the future completes. It is reached only from withProvider's listener, where the
   * future is already done.
   */
  private fun getCameraProvider(): ProcessCameraProvider {
    return cameraProviderFuture.get()
  }

  /**
   * Queues runnable on the main executor to run once the provider is available, and it still goes
   * through that executor if the provider is already ready.
   */
  fun withProvider(runnable: (ProcessCameraProvider) -> Unit) {
    cameraProviderFuture.addListener({ runnable(getCameraProvider()) }, mainExecutor)
  }

  /**
   * Records facing from the selector, treating any selector other than the two defaults as BACK.
   * It then replaces every bound use case with this preview and keeps the Camera for focusAt. A
   * binding failure is logged and leaves camera at its earlier value.
   */
  fun bindPreview(lifecycleOwner: LifecycleOwner, preview: Preview, cameraSelector: CameraSelector) {
    this.cameraFacing = when (cameraSelector) {
      CameraSelector.DEFAULT_BACK_CAMERA -> CameraFacing.BACK
      CameraSelector.DEFAULT_FRONT_CAMERA -> CameraFacing.FRONT
      else -> CameraFacing.BACK
    }
    withProvider { cameraProvider ->
      try {
        cameraProvider.unbindAll()
        camera = cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview)
      } catch (exc: Exception) {
        Log.e("IMGLY Camera", "Use case binding failed", exc)
      }
    }
  }

  /**
   * A capture is accepted only when none is pending, so a second call before the first finishes is
   * ignored, callback included.
   */
  fun attach(lifecycleOwner: LifecycleOwner, callback: CameraView.CaptureCallback?) {
    if (null != captureCallback) {
      return
    }
    captureCallback = callback

    bindCamera(lifecycleOwner)
  }

  fun addCanvasListener(listener: CameraSizeListener) {
    lock.withLock {
      canvasListeners.put(listener, null)
    }
  }

  fun removeCanvasListener(listener: CameraSizeListener) {
    lock.withLock {
      canvasListeners.remove(listener)
    }
  }

  fun getCanvasExecutor(): Executor {
    return mainExecutor
  }

  fun isFrontFacing(): Boolean {
    return CameraFacing.FRONT == cameraFacing
  }

  @Synchronized
  fun updateFlashMode(mode: FlashMode): FlashMode {
    applyFlashMode(mode)
    return flashMode
  }

  /**
   * bindCamera reads this when it configures the capture, and only applyFlashMode changes it.
   */
  @get:Synchronized
  var flashMode: FlashMode = FlashMode.OFF
    private set

  fun applyFlashMode(mode: FlashMode) {
    flashMode = mode
    notifyManager()
  }


  /**
   * Does nothing until bindPreview has produced a Camera. The result arrives on the main executor,
   * and an exception from the future counts as a failed focus.
   */
  @Synchronized
  fun focusAt(focus: FocusMeteringAction) {
    camera?.cameraControl?.let {
      val future = it.startFocusAndMetering(focus)
      future.addListener({
        val success = runCatching { future.get().isFocusSuccessful }.getOrDefault(false)
        focusListener?.onFocusChanged(success, this)
      }, mainExecutor)
    }

  }


  interface ManagerListener {
    fun onChanged(manager: CameraManager)
  }

  interface FocusListener {
    fun onFocusChanged(success: Boolean, manager: CameraManager?)
  }


  companion object {
    private var instanceCache = RecyclableCache<CameraManager>()
    fun cache(): RecyclableCache<CameraManager> {
      return instanceCache
    }

    /**
     * Returns the one cached instance and creates it with this context only on the first call, so
     * later contexts are ignored. The accessor is marked persistent before the cached value is
     * read.
     */
    @JvmStatic
    @Synchronized
    fun getInstance(context: Context): CameraManager {
      val accessor = cache().accessor
      accessor.persistent = true
      val recyclableCache = accessor.cache
      var instance = recyclableCache.value
      if (instance == null) {
        instance = CameraManager(context)
        accessor.cache.value = instance
      }
      return instance
    }
  }
}
