/*
 * Stand-in for androidx.camera.core.Preview of the camera device library (androidx.camera, not
 * served outside a device): the preview use case, built with a target aspect ratio (0 = 4:3,
 * 1 = 16:9). No sensor exists here, so it delivers no frames.
 */
package androidx.camera.core

class Preview private constructor(val targetAspectRatio: Int) : UseCase() {
  class Builder {
    private var aspectRatio = 0

    fun setTargetAspectRatio(aspectRatio: Int): Builder = apply { this.aspectRatio = aspectRatio }

    fun build(): Preview = Preview(aspectRatio)
  }
}
