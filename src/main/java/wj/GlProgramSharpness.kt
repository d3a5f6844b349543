/*
 * GL program that sharpens an input texture. The caller binds the texture, a texel size and a
 * strength. The fragment shader then adds four times the strength times the pixel's difference
 * from the mean of its four neighbours. Each channel is clamped between zero and the pixel's
 * alpha.
 */
package wj

import ly.img.android.opengl.canvas.GlProgram
import textures.RenderTarget

/**
 * Sharpens by adding the difference between each pixel and the mean of its four neighbours
 * (an unsharp mask), scaled by the sharpness.
 */
class GlProgramSharpness : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {

  fun setInputTexture(texture: RenderTarget) = setUniformTexture("u_image", texture)
  /**
   * The shader offsets v_texCoord by these values to sample the left, right, upper and lower
   * neighbours, so they must equal one pixel's step in texture coordinates.
   */
  fun setTexelSize(x: Float, y: Float) = setUniform("u_texelSize", x, y)
  fun setSharpness(value: Float) = setUniform("u_sharpness", value)

  private companion object {
    // Worked example with strength 0.5: a channel of 0.6 whose neighbours average 0.5 becomes 0.6
    // + 0.1 × 0.5 × 4 = 0.8. A strength of 0 returns the input unchanged.
    const val FRAGMENT_SHADER = """
precision mediump float;
uniform SAMPLER u_image;
uniform vec2 u_texelSize;
uniform float u_sharpness;
varying vec2 v_texCoord;

void main() {
  vec4 color = texture2D(u_image, v_texCoord);
  vec3 neighbours = texture2D(u_image, v_texCoord + vec2(u_texelSize.x, 0.0)).rgb
    + texture2D(u_image, v_texCoord - vec2(u_texelSize.x, 0.0)).rgb
    + texture2D(u_image, v_texCoord + vec2(0.0, u_texelSize.y)).rgb
    + texture2D(u_image, v_texCoord - vec2(0.0, u_texelSize.y)).rgb;
  vec3 rgb = color.rgb + (color.rgb - neighbours * 0.25) * u_sharpness * 4.0;
  gl_FragColor = vec4(clamp(rgb, 0.0, color.a), color.a);
}
"""
  }
}
