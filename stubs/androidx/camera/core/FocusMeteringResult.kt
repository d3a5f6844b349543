/*
 * Stand-in for androidx.camera.core.FocusMeteringResult of the camera device library
 * (androidx.camera, not served outside a device): whether a focus request got the lens in focus.
 */
package androidx.camera.core

class FocusMeteringResult internal constructor(val isFocusSuccessful: Boolean)
