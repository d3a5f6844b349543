/*
 * Stand-in for androidx.camera.core.CameraControl of the camera device library (androidx.camera,
 * not served outside a device). A fixed-focus stand-in lens: a focus request completes at once, in
 * focus.
 */
package androidx.camera.core

import com.google.common.util.concurrent.ListenableFuture

class CameraControl internal constructor() {
  fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult> =
    DoneFuture(FocusMeteringResult(true))
}
