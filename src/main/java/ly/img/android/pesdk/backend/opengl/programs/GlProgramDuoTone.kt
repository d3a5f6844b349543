package ly.img.android.pesdk.backend.opengl.programs

import ly.img.android.opengl.canvas.GlProgram
import textures.RenderTarget

/**
 * Draws [source] in two tones, black and white: each pixel's luminance is compared with an
 * ordered 2x2 threshold pattern whose cells divide the image into [width] x [height].
 * [intensity] blends between the source (0) and the two-tone image (1).
 */
class GlProgramDuoTone : GlProgram(VERTEX_SHADER_TEXTURE_MATRIX, FRAGMENT_SHADER) {

  var source: RenderTarget? = null
    set(value) {
      field = value
      if (value != null) setUniformTexture("u_image", value)
    }

  var intensity = 1f
    set(value) {
      field = value
      setUniform("u_intensity", value)
    }

  var width = 1
    set(value) {
      field = value
      setUniform("u_cells", value.toFloat(), height.toFloat())
    }

  var height = 1
    set(value) {
      field = value
      setUniform("u_cells", width.toFloat(), value.toFloat())
    }

  private companion object {
    const val FRAGMENT_SHADER = """
precision mediump float;
uniform SAMPLER u_image;
uniform float u_intensity;
uniform vec2 u_cells;
varying vec2 v_texCoord;

void main() {
  vec4 color = texture2D(u_image, v_texCoord);
  float luminance = dot(color.rgb, vec3(0.299, 0.587, 0.114));
  vec2 cell = mod(floor(v_texCoord * u_cells), 2.0);
  // Thresholds of the 2x2 ordered pattern: 0.2, 0.6 on the first row, 0.8, 0.4 on the second.
  float threshold = cell.y < 0.5 ? mix(0.2, 0.6, cell.x) : mix(0.8, 0.4, cell.x);
  vec3 tone = vec3(step(threshold, luminance));
  gl_FragColor = vec4(mix(color.rgb, tone, u_intensity), color.a);
}
"""
  }
}
