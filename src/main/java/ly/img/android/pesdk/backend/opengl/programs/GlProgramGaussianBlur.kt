package ly.img.android.pesdk.backend.opengl.programs

/** Blurs the whole image evenly. */
class GlProgramGaussianBlur : GlProgramFocusBlur(
  """
float focusAmount(vec2 position) {
  return 1.0;
}
"""
)
