package ly.img.android.pesdk.backend.opengl.programs

import android.graphics.RectF
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.textures.GlVirtualMipMapTexture

/**
 * Base of the focus blurs. One pass blurs along [setUniformDirection] with nine taps spread over
 * the blur radius, read from a [GlVirtualMipMapTexture]: the deeper the radius, the smaller the
 * level read, so wide blurs stay cheap. How much of the radius applies at a stage position is
 * the subclass's `focusAmount` (0 sharp, 1 full blur). Two passes with perpendicular directions
 * give the blur.
 */
abstract class GlProgramFocusBlur(private val focusFunction: String) : GlProgram(VERTEX_SHADER_DEFAULT, "") {

  private var levels = 1

  /** Builds the shader for a stack of [levels] textures. */
  fun setupSource(textureType: GlVirtualMipMapTexture.TextureChoice, levels: Int) {
    val count = levels.coerceIn(1, GlVirtualMipMapTexture.MAX_LEVELS)
    if (count != this.levels) {
      this.levels = count
      onRelease()
    }
  }

  override fun createFragmentShader(): String {
    val samplers = (0 until levels).joinToString("\n") { "uniform sampler2D u_level$it;" }
    val choice = (0 until levels).joinToString("\n  ") {
      if (it == levels - 1) "return texture2D(u_level$it, levelCoord(u_mipInfo[$it], $it.0, image));"
      else "if (level < $it.5) return texture2D(u_level$it, levelCoord(u_mipInfo[$it], $it.0, image));"
    }
    return """
precision highp float;
$samplers
uniform vec4 u_mipInfo[$levels];
uniform vec2 u_size;
uniform vec4 u_padding;
uniform vec2 u_direction;
uniform float u_blurRadius;
uniform vec2 u_regionOffset;
uniform vec2 u_regionSize;
varying vec2 v_texCoord;

$focusFunction

// Image coordinates (0..1) to the padded texture of a level: info is width, height, padding, 2 padding.
vec2 levelCoord(vec4 info, float level, vec2 image) {
  vec2 inner = info.xy - info.zz * 2.0;
  return (info.zz + image * inner) / info.xy;
}

vec4 sampleLevel(float level, vec2 image) {
  $choice
}

void main() {
  // The output may be a padded level itself: remove its padding to get image coordinates.
  vec2 image = (v_texCoord - u_padding.xw) / (1.0 - u_padding.xw - u_padding.zy);
  vec2 stagePosition = u_regionOffset + vec2(image.x, 1.0 - image.y) * u_regionSize;
  float radius = u_blurRadius * clamp(focusAmount(stagePosition), 0.0, 1.0);
  if (radius < 1.0) {
    gl_FragColor = sampleLevel(0.0, image);
    return;
  }
  float step = radius / 4.0;
  float level = clamp(floor(log2(step)), 0.0, ${levels - 1}.0);
  vec2 offset = normalize(u_direction) * step / u_size;
  vec4 sum = vec4(0.0);
  sum += sampleLevel(level, image - offset * 4.0) * 0.05;
  sum += sampleLevel(level, image - offset * 3.0) * 0.09;
  sum += sampleLevel(level, image - offset * 2.0) * 0.12;
  sum += sampleLevel(level, image - offset) * 0.15;
  sum += sampleLevel(level, image) * 0.18;
  sum += sampleLevel(level, image + offset) * 0.15;
  sum += sampleLevel(level, image + offset * 2.0) * 0.12;
  sum += sampleLevel(level, image + offset * 3.0) * 0.09;
  sum += sampleLevel(level, image + offset * 4.0) * 0.05;
  gl_FragColor = sum;
}
"""
  }

  /** [region] is the rendered stage area, [frame] the stage frame the focus values refer to. */
  fun setSourceRegion(region: RectF, frame: RectF, width: Int, height: Int) {
    setUniform("u_regionOffset", region.left - frame.left, region.top - frame.top)
    setUniform("u_regionSize", region.width(), region.height())
  }

  fun setUniformSize(width: Int, height: Int) = setUniform("u_size", width.toFloat(), height.toFloat())

  fun setUniformBlurRadius(radius: Float) = setUniform("u_blurRadius", radius)

  /** The padding of the output, as fractions of its size. */
  fun setUniformTexturePadding(left: Float, top: Float, right: Float, bottom: Float) = setUniform("u_padding", left, top, right, bottom)

  fun setUniformDirection(x: Float, y: Float) = setUniform("u_direction", x, y)

  /** Binds every level of [texture] and hands its level sizes and paddings to the shader. */
  fun setUniformImage(texture: GlVirtualMipMapTexture) {
    val info = texture.mipMapInfo
    val values = FloatArray(levels * 4) { info[it].toFloat() }
    GLES20.glUniform4fv(uniform("u_mipInfo"), levels, values, 0)
    for (level in 0 until levels) {
      setUniformTexture("u_level$level", texture.textures[level])
    }
  }
}
