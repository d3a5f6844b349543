/*
 * A GL program that samples one texture at each fragment's coordinate and writes that colour
 * unchanged, over the default vertex shader.
 */
package app.settings

import ly.img.android.opengl.canvas.GlProgram
import textures.RenderTarget

/**
 * Draws a texture onto a shape as it is.
 */
class GlProgramShapeDraw : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {

  /**
   * Binds the texture to the shader's u_image sampler.
   */
  fun setUniformImage(texture: RenderTarget) {
    setUniformTexture("u_image", texture)
  }

  private companion object {
    const val FRAGMENT_SHADER = """
precision mediump float;
uniform SAMPLER u_image;
varying vec2 v_texCoord;
void main() {
  gl_FragColor = texture2D(u_image, v_texCoord);
}
"""
  }
}
