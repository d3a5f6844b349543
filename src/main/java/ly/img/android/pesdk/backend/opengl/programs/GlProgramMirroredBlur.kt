package ly.img.android.pesdk.backend.opengl.programs

/**
 * Keeps a band around the line through start and end sharp (inner radius on each side) and blurs
 * on both sides of it, reaching full blur after the gradient size.
 */
class GlProgramMirroredBlur : GlProgramFocusBlur(
  """
uniform vec2 u_startPosition;
uniform vec2 u_endPosition;
uniform float u_innerRadius;
uniform float u_gradientSize;
float focusAmount(vec2 position) {
  vec2 line = normalize(u_endPosition - u_startPosition);
  vec2 relative = position - u_startPosition;
  float distanceToLine = abs(relative.x * line.y - relative.y * line.x);
  return (distanceToLine - u_innerRadius) / max(u_gradientSize, 0.0001);
}
"""
) {
  fun setUniformStartPosition(x: Float, y: Float) = setUniform("u_startPosition", x, y)
  fun setUniformEndPosition(x: Float, y: Float) = setUniform("u_endPosition", x, y)
  fun setUniformInnerRadius(radius: Float) = setUniform("u_innerRadius", radius)
  fun setUniformGradientSize(size: Float) = setUniform("u_gradientSize", size)
}
