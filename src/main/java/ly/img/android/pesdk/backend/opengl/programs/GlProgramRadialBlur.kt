package ly.img.android.pesdk.backend.opengl.programs

/**
 * Keeps a circle around the centre sharp (inner radius) and blurs outward, reaching full blur
 * after the gradient size.
 */
class GlProgramRadialBlur : GlProgramFocusBlur(
  """
uniform vec2 u_center;
uniform float u_innerRadius;
uniform float u_gradientSize;
float focusAmount(vec2 position) {
  return (distance(position, u_center) - u_innerRadius) / max(u_gradientSize, 0.0001);
}
"""
) {
  fun setUniformCenter(x: Float, y: Float) = setUniform("u_center", x, y)
  fun setUniformInnerRadius(radius: Float) = setUniform("u_innerRadius", radius)
  fun setUniformGradientSize(size: Float) = setUniform("u_gradientSize", size)
}
