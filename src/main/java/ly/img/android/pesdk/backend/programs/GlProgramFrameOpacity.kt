/*
 * Samples the frame texture and divides colour by alpha, with fully transparent texels becoming
 * zero. It then applies u_colorMatrix plus u_colorMatrixOffset, clamps to 0..1 and multiplies
 * colour by the new alpha.
 */
package ly.img.android.pesdk.backend.programs

import android.graphics.ColorMatrix
import ly.img.android.opengl.canvas.GlProgram
import textures.RenderTarget

/**
 * Draws a frame texture through a colour matrix, which sets its opacity.
 */
class GlProgramFrameOpacity : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {

  fun setUniformImage(texture: RenderTarget) = setUniformTexture("u_image", texture)

  fun setUniformColorMatrix(colorMatrix: ColorMatrix) = setUniformColorMatrix("u_colorMatrix", colorMatrix)

  private companion object {
    // Example with zero offset: texel (0.4, 0.2, 0, 0.5) becomes (0.8, 0.4, 0, 0.5), and halving
    // alpha gives 0.25, so the output is (0.2, 0.1, 0, 0.25).
    const val FRAGMENT_SHADER = """
precision mediump float;
uniform SAMPLER u_image;
uniform mat4 u_colorMatrix;
uniform vec4 u_colorMatrixOffset;
varying vec2 v_texCoord;
void main() {
  vec4 color = texture2D(u_image, v_texCoord);
  vec4 straight = color.a > 0.0 ? vec4(color.rgb / color.a, color.a) : vec4(0.0);
  vec4 result = clamp(u_colorMatrix * straight + u_colorMatrixOffset, 0.0, 1.0);
  gl_FragColor = vec4(result.rgb * result.a, result.a);
}
"""
  }
}
