/*
 * Renders the preview texture from RoxLoadOperation into a rectangle on a black background.
 * Drawing is continuous, and after each frame it posts another render request while shouldRedraw
 * holds.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.AbstractGlView
import app.settings.GlProgramShapeDraw
import delegates.GlObjectFactory

/**
 * A simple Gl view that can display the image thumbnail image.
 */
internal open class ThumbnailView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : AbstractGlView(context, attrs, defStyle) {
  private val shape: GlRect by GlObjectFactory {
    GlRect(GlRect.DEFAULT_VERTICES, true)
  }
  private val shapeDrawProgram: GlProgramShapeDraw by GlObjectFactory {
    GlProgramShapeDraw()
  }

  override fun onDrawGl() {
    GLES20.glClearColor(0f, 0f, 0f, 1f)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    // With no preview texture yet, the frame stays plain black.
    val bitmap = RoxLoadOperation.getPreviewTexture()
    if (bitmap != null) {
      shapeDrawProgram.setTextureType(bitmap.textureType)
      shape.enable(shapeDrawProgram)

      shapeDrawProgram.setUniformImage(bitmap)
      shape.draw()
      shape.disable()
    }
    // The next render is posted to the view's message queue rather than requested inside the draw
    // call.
    if (shouldRedraw()) post {
      requestRender()
    }
  }

  override fun isContinuousDrawing(): Boolean {
    return true
  }
}
