/*
 * Changes local contrast. The setters fill the shader's uniforms, and the shader adds each pixel's
 * difference from a ring blur, scaled by intensity and a mid-tone weight, before the colour
 * matrix. Colours are divided by alpha for the work and premultiplied again on output.
 */
package programs

import android.graphics.ColorMatrix
import ly.img.android.opengl.canvas.GlProgram
import textures.RenderTarget

/**
 * Clarity: raises (or for negative intensity lowers) local contrast by adding the difference
 * between each pixel and a wide blur of its neighbourhood, weighted towards the mid tones, then
 * applies the colour matrix.
 */
class GlProgramClarity : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {

  fun setImage(texture: RenderTarget) = setUniformTexture("u_image", texture)
  /**
   * The blur samples lie at multiples of this size, so it sets how far the blur reaches.
   */
  fun setTexelSize(x: Float, y: Float) = setUniform("u_texelSize", x, y)
  fun setIntensity(value: Float) = setUniform("u_intensity", value)
  fun setColorMatrix(colorMatrix: ColorMatrix) = setUniformColorMatrix("u_colorMatrix", colorMatrix)

  private companion object {
    // Worked example: a grey pixel of 0.6 with blur 0.5 and intensity 0.5 has luma 0.6 and weight
    // 1 − |1.2 − 1| = 0.8, so it becomes 0.6 + 0.1 × 0.5 × 2 × 0.8 = 0.68. At luma 0 or 1 the
    // weight is 0 and the pixel is unchanged.
    const val FRAGMENT_SHADER = """
precision mediump float;
uniform SAMPLER u_image;
uniform vec2 u_texelSize;
uniform float u_intensity;
uniform mat4 u_colorMatrix;
uniform vec4 u_colorMatrixOffset;
varying vec2 v_texCoord;

const vec3 LUMA = vec3(0.299, 0.587, 0.114);

void main() {
  vec4 color = texture2D(u_image, v_texCoord);
  // A wide blur from 16 taps on two rings.
  vec4 blur = vec4(0.0);
  for (int i = 0; i < 8; i++) {
    float angle = float(i) * 0.785398;
    vec2 direction = vec2(cos(angle), sin(angle)) * u_texelSize;
    blur += texture2D(u_image, v_texCoord + direction * 8.0);
    blur += texture2D(u_image, v_texCoord + direction * 16.0);
  }
  blur /= 16.0;
  vec3 blurRgb = blur.a > 0.0 ? blur.rgb / blur.a : vec3(0.0);
  vec3 straight = color.a > 0.0 ? color.rgb / color.a : vec3(0.0);
  float luma = dot(straight, LUMA);
  float midTones = 1.0 - abs(luma * 2.0 - 1.0);
  vec3 rgb = clamp(straight + (straight - blurRgb) * u_intensity * 2.0 * midTones, 0.0, 1.0);
  vec4 result = clamp(u_colorMatrix * vec4(rgb, color.a) + u_colorMatrixOffset, 0.0, 1.0);
  gl_FragColor = vec4(result.rgb * result.a, result.a);
}
"""
  }
}
