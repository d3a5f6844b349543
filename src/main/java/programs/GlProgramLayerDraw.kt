package programs

import ly.img.android.opengl.canvas.GlProgram
import textures.RenderTarget

/**
 * Draws a layer texture over the render target below it, mixed by a blend mode and an opacity.
 * The shape's context coordinates tell where the target below lies.
 */
class GlProgramLayerDraw : GlProgram(VERTEX_SHADER, FRAGMENT_SHADER) {

  fun setTexture(texture: RenderTarget) = setUniformTexture("u_image", texture)

  fun setOpacity(opacity: Float) = setUniform("u_opacity", opacity)

  /** The blend mode, by its name (NORMAL, MULTIPLY, SCREEN, OVERLAY, ...); unknown names blend normally. */
  fun setMode(blendMode: Enum<*>) = setUniform("u_mode", MODES.indexOf(blendMode.name).coerceAtLeast(0))

  /** The target below; without one the layer is drawn as it is. */
  fun setRenderTarget(renderTarget: RenderTarget?) {
    setUniform("u_hasTarget", if (renderTarget != null) 1 else 0)
    if (renderTarget != null) setUniformTexture("u_target", renderTarget)
  }

  private companion object {
    val MODES = listOf("NORMAL", "MULTIPLY", "SCREEN", "OVERLAY", "DARKEN", "LIGHTEN", "COLOR_BURN", "SOFT_LIGHT", "HARD_LIGHT")

    const val VERTEX_SHADER = """
attribute vec4 a_position;
attribute vec2 a_texCoord;
attribute vec2 a_contextCoord;
varying vec2 v_texCoord;
varying vec2 v_contextCoord;
void main() {
  gl_Position = a_position;
  v_texCoord = a_texCoord;
  v_contextCoord = a_contextCoord;
}
"""

    const val FRAGMENT_SHADER = """
precision mediump float;
uniform SAMPLER u_image;
uniform sampler2D u_target;
uniform int u_hasTarget;
uniform int u_mode;
uniform float u_opacity;
varying vec2 v_texCoord;
varying vec2 v_contextCoord;

float overlay(float b, float s) { return b < 0.5 ? 2.0 * b * s : 1.0 - 2.0 * (1.0 - b) * (1.0 - s); }
float softLight(float b, float s) { return s < 0.5 ? b - (1.0 - 2.0 * s) * b * (1.0 - b) : b + (2.0 * s - 1.0) * ((b < 0.25 ? ((16.0 * b - 12.0) * b + 4.0) * b : sqrt(b)) - b); }

vec3 blend(vec3 b, vec3 s) {
  if (u_mode == 1) return b * s;
  if (u_mode == 2) return b + s - b * s;
  if (u_mode == 3) return vec3(overlay(b.r, s.r), overlay(b.g, s.g), overlay(b.b, s.b));
  if (u_mode == 4) return min(b, s);
  if (u_mode == 5) return max(b, s);
  if (u_mode == 6) return 1.0 - min(vec3(1.0), (1.0 - b) / max(s, vec3(0.001)));
  if (u_mode == 7) return vec3(softLight(b.r, s.r), softLight(b.g, s.g), softLight(b.b, s.b));
  if (u_mode == 8) return vec3(overlay(s.r, b.r), overlay(s.g, b.g), overlay(s.b, b.b));
  return s;
}

void main() {
  vec4 layer = texture2D(u_image, v_texCoord) * u_opacity;
  if (u_hasTarget == 0) {
    gl_FragColor = layer;
    return;
  }
  vec4 below = texture2D(u_target, v_contextCoord);
  vec3 b = below.a > 0.0 ? below.rgb / below.a : vec3(0.0);
  vec3 s = layer.a > 0.0 ? layer.rgb / layer.a : vec3(0.0);
  // Where the target is transparent the layer shows as it is.
  vec3 mixed = mix(s, blend(b, s), below.a);
  gl_FragColor = vec4(mixed * layer.a, layer.a) + below * (1.0 - layer.a);
}
"""
  }
}
