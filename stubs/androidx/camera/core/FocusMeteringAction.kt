/*
 * Stand-in for androidx.camera.core.FocusMeteringAction of the camera device library
 * (androidx.camera, not served outside a device): a focus request, only passed on.
 */
package androidx.camera.core

class FocusMeteringAction
