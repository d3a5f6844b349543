package programs

import android.graphics.ColorMatrix
import ly.img.android.opengl.canvas.GlProgram
import textures.RenderTarget

/**
 * The colour adjustments: blacks and whites move the ends of the tone range, shadows and
 * highlights lift or lower the dark and bright tones, temperature shifts between blue and orange,
 * gamma bends the tone curve, then the colour matrix (exposure, saturation, contrast, brightness)
 * is applied. All parameters are 0 for no change except gamma (1).
 */
class GlProgramAdjust : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {

  fun setImage(texture: RenderTarget) = setUniformTexture("u_image", texture)
  fun setBlacks(value: Float) = setUniform("u_blacks", value)
  fun setWhites(value: Float) = setUniform("u_whites", value)
  fun setTemperature(value: Float) = setUniform("u_temperature", value)
  fun setGamma(value: Float) = setUniform("u_gamma", value)
  fun setShadow(value: Float) = setUniform("u_shadow", value)
  fun setHighlight(value: Float) = setUniform("u_highlight", value)
  fun setColorMatrix(colorMatrix: ColorMatrix) = setUniformColorMatrix("u_colorMatrix", colorMatrix)

  private companion object {
    const val FRAGMENT_SHADER = """
precision mediump float;
uniform SAMPLER u_image;
uniform float u_blacks;
uniform float u_whites;
uniform float u_temperature;
uniform float u_gamma;
uniform float u_shadow;
uniform float u_highlight;
uniform mat4 u_colorMatrix;
uniform vec4 u_colorMatrixOffset;
varying vec2 v_texCoord;

const vec3 LUMA = vec3(0.299, 0.587, 0.114);

void main() {
  vec4 color = texture2D(u_image, v_texCoord);
  vec3 rgb = color.a > 0.0 ? color.rgb / color.a : vec3(0.0);

  // Blacks and whites move the black and white points of the tone range.
  float black = -0.25 * u_blacks;
  float white = 1.0 - 0.25 * u_whites;
  rgb = clamp((rgb - black) / max(white - black, 0.001), 0.0, 1.0);

  // Shadows act on the dark tones, highlights on the bright ones.
  float luma = dot(rgb, LUMA);
  float shadowWeight = 1.0 - smoothstep(0.0, 0.5, luma);
  float highlightWeight = smoothstep(0.5, 1.0, luma);
  rgb += (u_shadow * shadowWeight + u_highlight * highlightWeight) * 0.25;
  rgb = clamp(rgb, 0.0, 1.0);

  // Temperature: warmer adds red and takes blue, colder the other way.
  rgb += vec3(0.1, 0.0, -0.1) * u_temperature;

  rgb = pow(clamp(rgb, 0.0, 1.0), vec3(1.0 / max(u_gamma, 0.001)));

  vec4 adjusted = u_colorMatrix * vec4(rgb, color.a) + u_colorMatrixOffset;
  adjusted = clamp(adjusted, 0.0, 1.0);
  gl_FragColor = vec4(adjusted.rgb * adjusted.a, adjusted.a);
}
"""
  }
}
