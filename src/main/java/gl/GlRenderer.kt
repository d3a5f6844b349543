package gl

import ly.img.android.opengl.canvas.GlProgram
import textures.RenderTarget

/**
 * Draws a brush-stroke texture in one colour: the texture's alpha masks the (premultiplied)
 * colour set by [setColor].
 */
class GlRenderer : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {

  fun bind(texture: RenderTarget) = setUniformTexture("u_image", texture)

  fun setColor(red: Float, green: Float, blue: Float, alpha: Float) = setUniform("u_color", red, green, blue, alpha)

  private companion object {
    const val FRAGMENT_SHADER = """
precision mediump float;
uniform SAMPLER u_image;
uniform vec4 u_color;
varying vec2 v_texCoord;
void main() {
  gl_FragColor = u_color * texture2D(u_image, v_texCoord).a;
}
"""
  }
}
