/*
 * Starts the camera for the lens stored in the activity's cameraState once the preview view has a
 * width. Until then it reposts itself to the view's queue. Any facing other than BACK selects the
 * front camera.
 */
package ly.img.android.pesdk.ui.activity

import androidx.camera.core.CameraSelector as LensSelector
import ly.img.android.acs.CameraView
import models.CameraFacing as CameraDevice

class CameraSelectRunnable(val view: CameraView, val activity: CameraPreviewActivity) : Runnable {
    override fun run() {
        if (view.width > 0) {
            when (activity.cameraState.cameraFacing) {
                CameraDevice.BACK -> {
                    activity.startCamera(LensSelector.DEFAULT_BACK_CAMERA)
                }
                CameraDevice.FRONT -> {
                    activity.startCamera(LensSelector.DEFAULT_FRONT_CAMERA)
                }
                else -> {
                    activity.startCamera(LensSelector.DEFAULT_FRONT_CAMERA)
                }
            }
        } else {
            view.post(this)
        }
    }

}
