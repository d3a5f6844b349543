package ly.img.android.opengl.canvas

import android.graphics.ColorMatrix
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.util.Log
import ly.img.android.opengl.egl.GlThread
import textures.RenderTarget
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Base of the GL programs: compiles and links its GLSL ES 2.0 shaders on first use on the GL
 * thread, finds attribute and uniform locations by name, gives each sampler uniform its own
 * texture unit, and draws a quad covering the whole viewport ([draw]) for programs used without a
 * shape. The fragment shader samples through the macro SAMPLER, which [setTextureType] makes a
 * sampler2D or, for camera and video frames, a samplerExternalOES.
 */
abstract class GlProgram(private val vertexShader: String, private val fragmentShader: String) : GlResource() {

  private var programHandle = 0
  private var textureType = GLES20.GL_TEXTURE_2D
  private val locations = HashMap<String, Int>()
  private val textureUnits = HashMap<String, Int>()

  /** Rebuilds the program for [textureType] (GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES) if it changed. */
  fun setTextureType(textureType: Int) {
    if (this.textureType != textureType) {
      this.textureType = textureType
      onRelease()
    }
  }

  /** The fragment shader source, given the sampler type; subclasses may build it per setup. */
  protected open fun createFragmentShader(): String = fragmentShader

  private fun header(): String = if (textureType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
    "#extension GL_OES_EGL_image_external : require\n#define SAMPLER samplerExternalOES\n"
  } else {
    "#define SAMPLER sampler2D\n"
  }

  val handle: Int
    get() {
      if (programHandle == 0) programHandle = link()
      return programHandle
    }

  private fun link(): Int {
    val vertex = compile(GLES20.GL_VERTEX_SHADER, vertexShader)
    val fragment = compile(GLES20.GL_FRAGMENT_SHADER, header() + createFragmentShader())
    val program = GLES20.glCreateProgram()
    GLES20.glAttachShader(program, vertex)
    GLES20.glAttachShader(program, fragment)
    GLES20.glLinkProgram(program)
    val status = IntArray(1)
    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
    GLES20.glDeleteShader(vertex)
    GLES20.glDeleteShader(fragment)
    if (status[0] == 0) {
      val log = GLES20.glGetProgramInfoLog(program)
      GLES20.glDeleteProgram(program)
      throw RuntimeException("Link of ${javaClass.simpleName} failed: $log")
    }
    locations.clear()
    return program
  }

  private fun compile(type: Int, source: String): Int {
    val shader = GLES20.glCreateShader(type)
    GLES20.glShaderSource(shader, source)
    GLES20.glCompileShader(shader)
    val status = IntArray(1)
    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
    if (status[0] == 0) {
      val log = GLES20.glGetShaderInfoLog(shader)
      GLES20.glDeleteShader(shader)
      Log.e("GlProgram", source)
      throw RuntimeException("Compile of ${javaClass.simpleName} failed: $log")
    }
    return shader
  }

  fun useProgram() {
    GLES20.glUseProgram(handle)
  }

  fun getAttribute(name: String): Int = locations.getOrPut("a:$name") { GLES20.glGetAttribLocation(handle, name) }

  fun getUniform(name: String): Int = locations.getOrPut("u:$name") { GLES20.glGetUniformLocation(handle, name) }

  // Every setter makes this program current, so uniforms may be set before or after a shape
  // enables it.
  protected fun uniform(name: String): Int {
    GLES20.glUseProgram(handle)
    return getUniform(name)
  }

  protected fun setUniform(name: String, value: Float) = GLES20.glUniform1f(uniform(name), value)
  protected fun setUniform(name: String, x: Float, y: Float) = GLES20.glUniform2f(uniform(name), x, y)
  protected fun setUniform(name: String, x: Float, y: Float, z: Float, w: Float) = GLES20.glUniform4f(uniform(name), x, y, z, w)
  protected fun setUniform(name: String, value: Int) = GLES20.glUniform1i(uniform(name), value)

  /** Sets an ARGB colour int as a vec4 with channels in 0..1. */
  protected fun setUniformColor(name: String, color: Int) = setUniform(
    name, android.graphics.Color.red(color) / 255f, android.graphics.Color.green(color) / 255f,
    android.graphics.Color.blue(color) / 255f, android.graphics.Color.alpha(color) / 255f
  )

  /**
   * Sets a 4x5 colour matrix (values in 0..255 for the offsets, as in [ColorMatrix]) as the mat4
   * `<name>` and the vec4 offset `<name>Offset`, so the shader computes `m * c + offset`.
   */
  protected fun setUniformColorMatrix(name: String, colorMatrix: ColorMatrix) {
    val a = colorMatrix.array
    val matrix = floatArrayOf(
      a[0], a[5], a[10], a[15],
      a[1], a[6], a[11], a[16],
      a[2], a[7], a[12], a[17],
      a[3], a[8], a[13], a[18]
    )
    GLES20.glUniformMatrix4fv(uniform(name), 1, false, matrix, 0)
    GLES20.glUniform4f(getUniform(name + "Offset"), a[4] / 255f, a[9] / 255f, a[14] / 255f, a[19] / 255f)
  }

  /**
   * The transform of the texture coordinates (a [RenderTarget.matrix]), for programs whose vertex
   * shader reads `u_texMatrix` ([VERTEX_SHADER_TEXTURE_MATRIX]); others ignore it.
   */
  var matrix: FloatArray = FloatArray(16)
    set(value) {
      field = value
      GLES20.glUniformMatrix4fv(uniform("u_texMatrix"), 1, false, value, 0)
    }

  /** Binds [texture] to the texture unit of the sampler uniform [name]. */
  protected fun setUniformTexture(name: String, texture: RenderTarget) {
    val unit = textureUnits.getOrPut(name) { textureUnits.size }
    texture.bindTexture(unit)
    GLES20.glUniform1i(uniform(name), unit)
  }

  /** Draws a quad that covers the whole viewport, with texture coordinates 0..1. */
  fun draw() {
    useProgram()
    val position = getAttribute(ATTRIBUTE_POSITION)
    val texCoord = getAttribute(ATTRIBUTE_TEXTURE_COORD)
    GLES20.glEnableVertexAttribArray(position)
    GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, FULL_QUAD.rewind())
    if (texCoord >= 0) {
      GLES20.glEnableVertexAttribArray(texCoord)
      GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, FULL_QUAD_UV.rewind())
    }
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    GLES20.glDisableVertexAttribArray(position)
    if (texCoord >= 0) GLES20.glDisableVertexAttribArray(texCoord)
  }

  override fun onRelease() {
    if (programHandle != 0 && Thread.currentThread() is GlThread) {
      GLES20.glDeleteProgram(programHandle)
    }
    programHandle = 0
    locations.clear()
  }

  companion object {
    const val ATTRIBUTE_POSITION = "a_position"
    const val ATTRIBUTE_TEXTURE_COORD = "a_texCoord"
    const val ATTRIBUTE_CONTEXT_COORD = "a_contextCoord"

    /** Passes position and texture coordinate through. */
    const val VERTEX_SHADER_DEFAULT = """
attribute vec4 a_position;
attribute vec2 a_texCoord;
varying vec2 v_texCoord;
void main() {
  gl_Position = a_position;
  v_texCoord = a_texCoord;
}
"""

    /** Like [VERTEX_SHADER_DEFAULT], with the texture coordinates transformed by [matrix]. */
    const val VERTEX_SHADER_TEXTURE_MATRIX = """
attribute vec4 a_position;
attribute vec2 a_texCoord;
uniform mat4 u_texMatrix;
varying vec2 v_texCoord;
void main() {
  gl_Position = a_position;
  v_texCoord = (u_texMatrix * vec4(a_texCoord, 0.0, 1.0)).xy;
}
"""

    @JvmStatic
    fun floatBuffer(values: FloatArray): FloatBuffer = ByteBuffer.allocateDirect(values.size * 4)
      .order(ByteOrder.nativeOrder()).asFloatBuffer().apply { put(values); rewind() }

    private val FULL_QUAD = floatBuffer(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
    private val FULL_QUAD_UV = floatBuffer(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))
  }
}
