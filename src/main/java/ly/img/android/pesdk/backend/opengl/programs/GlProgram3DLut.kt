package ly.img.android.pesdk.backend.opengl.programs

import ly.img.android.opengl.canvas.GlProgram
import textures.RenderTarget

/**
 * Maps each colour of [source] through a 3D colour lookup table ([lutTexture]): a square image of
 * [textureSize] pixels holding [rows] x [columns] tiles, one tile per blue level (row by row), red
 * across and green down each tile. [intensity] blends between the source (0) and the mapped
 * colour (1).
 */
class GlProgram3DLut : GlProgram(VERTEX_SHADER_TEXTURE_MATRIX, FRAGMENT_SHADER) {

  var source: RenderTarget? = null
    set(value) {
      field = value
      if (value != null) setUniformTexture("u_image", value)
    }

  var lutTexture: RenderTarget? = null
    set(value) {
      field = value
      if (value != null) setUniformTexture("u_lut", value)
    }

  var intensity = 1f
    set(value) {
      field = value
      setUniform("u_intensity", value)
    }

  var rows = 1
    set(value) {
      field = value
      setUniform("u_rows", value.toFloat())
    }

  var columns = 1
    set(value) {
      field = value
      setUniform("u_columns", value.toFloat())
    }

  var textureSize = 1
    set(value) {
      field = value
      setUniform("u_textureSize", value.toFloat())
    }

  private companion object {
    const val FRAGMENT_SHADER = """
precision mediump float;
uniform SAMPLER u_image;
uniform sampler2D u_lut;
uniform float u_intensity;
uniform float u_rows;
uniform float u_columns;
uniform float u_textureSize;
varying vec2 v_texCoord;

vec2 tilePosition(float slice, vec2 rg, vec2 tileSize) {
  float row = floor(slice / u_columns);
  float column = slice - row * u_columns;
  // Half a pixel in from the tile edges, so that neighbour tiles never bleed in.
  vec2 inTile = 0.5 / u_textureSize + rg * (tileSize - 1.0 / u_textureSize);
  return vec2(column, row) * tileSize + inTile;
}

void main() {
  vec4 color = texture2D(u_image, v_texCoord);
  vec2 tileSize = vec2(1.0 / u_columns, 1.0 / u_rows);
  float slices = u_rows * u_columns - 1.0;
  float blue = clamp(color.b, 0.0, 1.0) * slices;
  float lower = floor(blue);
  float upper = min(lower + 1.0, slices);
  vec2 rg = clamp(color.rg, 0.0, 1.0);
  vec4 low = texture2D(u_lut, tilePosition(lower, rg, tileSize));
  vec4 high = texture2D(u_lut, tilePosition(upper, rg, tileSize));
  vec3 mapped = mix(low.rgb, high.rgb, blue - lower);
  gl_FragColor = vec4(mix(color.rgb, mapped, u_intensity), color.a);
}
"""
  }
}
