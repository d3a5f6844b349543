package glprograms

import android.graphics.RectF
import ly.img.android.opengl.canvas.GlProgram
import textures.RenderTarget

/**
 * Covers everything outside a round crop with the mask colour, with a soft edge of
 * [setSmoothness] pixels. Centre and radius are in stage pixels; [setShape] tells where the
 * rendered region lies on the stage.
 */
class GlProgramCropMask : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {

  /**
   * [region] is the stage area the output shows, [viewFrame] the visible stage frame, and
   * [width]×[height] the output size in pixels.
   */
  fun setShape(region: RectF, viewFrame: RectF, width: Int, height: Int) {
    setUniform("u_regionOffset", region.left, region.top)
    setUniform("u_regionSize", region.width(), region.height())
  }

  fun setMaskColor(color: Int) = setUniformColor("u_maskColor", color)
  fun setTextureSize(width: Int, height: Int) = setUniform("u_textureSize", width.toFloat(), height.toFloat())
  fun setRadius(radius: Float) = setUniform("u_radius", radius)
  fun setSmoothness(smoothness: Float) = setUniform("u_smoothness", smoothness)
  fun setCenter(x: Float, y: Float) = setUniform("u_center", x, y)
  fun setImage(texture: RenderTarget) = setUniformTexture("u_image", texture)

  private companion object {
    const val FRAGMENT_SHADER = """
precision highp float;
uniform SAMPLER u_image;
uniform vec2 u_regionOffset;
uniform vec2 u_regionSize;
uniform vec2 u_textureSize;
uniform vec4 u_maskColor;
uniform vec2 u_center;
uniform float u_radius;
uniform float u_smoothness;
varying vec2 v_texCoord;

void main() {
  vec4 color = texture2D(u_image, v_texCoord);
  // Texture rows count upwards, stage rows downwards.
  vec2 stagePosition = u_regionOffset + vec2(v_texCoord.x, 1.0 - v_texCoord.y) * u_regionSize;
  // The soft edge is given in output pixels; convert it to stage units.
  float edge = max(u_smoothness * u_regionSize.x / u_textureSize.x, 0.0001);
  float outside = smoothstep(u_radius - edge, u_radius, distance(stagePosition, u_center));
  vec4 mask = vec4(u_maskColor.rgb * u_maskColor.a, u_maskColor.a);
  gl_FragColor = mix(color, mask + color * (1.0 - u_maskColor.a), outside);
}
"""
  }
}
