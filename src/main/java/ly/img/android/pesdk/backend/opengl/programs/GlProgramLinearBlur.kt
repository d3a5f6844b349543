package ly.img.android.pesdk.backend.opengl.programs

/**
 * Sharp at the start position, growing to full blur at the end position, measured along the line
 * between them.
 */
class GlProgramLinearBlur : GlProgramFocusBlur(
  """
uniform vec2 u_startPosition;
uniform vec2 u_endPosition;
float focusAmount(vec2 position) {
  vec2 line = u_endPosition - u_startPosition;
  return dot(position - u_startPosition, line) / max(dot(line, line), 0.0001);
}
"""
) {
  fun setUniformStartPosition(x: Float, y: Float) = setUniform("u_startPosition", x, y)
  fun setUniformEndPosition(x: Float, y: Float) = setUniform("u_endPosition", x, y)
}
