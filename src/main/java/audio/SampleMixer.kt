package audio

/**
 * Mixes 16-bit PCM samples. Sums are clipped to the 16-bit range instead of wrapping around.
 */
object SampleMixer {

  /**
   * @return the sum of both samples, clipped to [Short.MIN_VALUE]..[Short.MAX_VALUE].
   */
  @JvmStatic
  fun mix(a: Short, b: Short): Int = (a + b).coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())

  /**
   * Mixes [source] into [target], sample by sample.
   * @param balance -1..1: at 0 both are kept at full level, towards 1 the target fades out, towards
   * -1 the source fades out.
   */
  @JvmStatic
  @JvmOverloads
  fun mixInto(target: ShortArray, source: ShortArray, balance: Float = 0f) {
    val targetGain = (1f - balance).coerceIn(0f, 1f)
    val sourceGain = (1f + balance).coerceIn(0f, 1f)
    val count = minOf(target.size, source.size)
    for (i in 0 until count) {
      target[i] = mix((target[i] * targetGain).toInt().toShort(), (source[i] * sourceGain).toInt().toShort()).toShort()
    }
  }
}
