/*
 * Creates an AAC encoder by trying combinations of preferred and fallback format values until
 * MediaCodec accepts one. Each rule names a MediaFormat key and its fallback values, plus one more
 * option that copies the key's value from bestAudioFormat. createEncoder counts the combinations,
 * and for each index getFallbackValueIndex decodes which option every rule takes, like reading the
 * digits of a mixed-radix number. The first format that creates and configures without throwing is
 * returned, and an IllegalStateException is thrown if every combination fails.
 */
package app.codec

import android.media.MediaCodec
import android.media.MediaFormat
import kotlin.reflect.KClass

object AudioEncoderFallback {
    /**
     * Rule order fixes the digit order of the combination index, and the first rule changes
     * fastest. A null fallback, as for the channel mask, leaves that key unset.
     */
    private var fallbackRules: Array<Pair<String, FallbackRule>> = arrayOf(
            MediaFormat.KEY_MIME to FallbackRule(
                    String::class,
                    MediaFormat.MIMETYPE_AUDIO_AAC
            ),
            MediaFormat.KEY_SAMPLE_RATE to FallbackRule(
                    Int::class,
                    48000,
                    44100
            ),
            MediaFormat.KEY_CHANNEL_COUNT to FallbackRule(
                    Int::class,
                    2,
                    1
            ),
            MediaFormat.KEY_CHANNEL_MASK to FallbackRule(
                    Int::class,
                    null
            ),
            MediaFormat.KEY_BIT_RATE to FallbackRule(
                    Int::class,
                    128000
            )
    )

    fun createEncoder(bestAudioFormat: MediaFormat): MediaCodec {
        val fallbackCount = fallbackRules.size

        // Each rule has one option per fallback plus one for the bestAudioFormat value. With these
        // rules that gives 2*3*3*2*2 = 72 combinations.
        var combinationCount = 1
        for (currentRuleId in 0 until fallbackCount) {
            combinationCount *= getFallbackCount(currentRuleId) + 1
        }
        // Index 0 decodes to -1 for every rule, so the first attempt uses only values from
        // bestAudioFormat. Any exception while building or configuring moves on to the next index.
        for (fallbackIndex in 0 until combinationCount) {
            try {
                val mediaFormat = MediaFormat()
                for (currentRuleId in 0 until fallbackRules.size) {
                    val ruleData = fallbackRules[currentRuleId]
                    val ruleName = ruleData.first
                    val fallbackRule = ruleData.second
                    val fallbackId = getFallbackValueIndex(fallbackIndex, currentRuleId)
                    when (fallbackRule.getType()) {
                        String::class -> {
                            // A key missing from bestAudioFormat gives null here, and the key is
                            // then left out of the new format.
                            val string = if (fallbackId == -1) bestAudioFormat.getString(ruleName) else fallbackRule.getFallbacks()[fallbackId]
                            if (string != null) {
                                mediaFormat.setString(ruleName, string as String)
                            }
                        }
                        Int::class -> {
                            val int = if (fallbackId == -1) bestAudioFormat.getInteger(ruleName) else fallbackRule.getFallbacks()[fallbackId]
                            if (int != null) {
                                mediaFormat.setInteger(ruleName, int as Int)
                            }
                        }
                        else -> throw NotImplementedError("AutoFallbackRule type is not implemented.")
                    }
                }
                // These are set after the rules, so the MIME type is always AAC and the input
                // buffer limit is always 32768, whatever the rules produced.
                mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC)
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32768)
                val mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
                try {
                    mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                } catch (e: Exception) {
                    mediaCodec.release()
                    throw e
                }
                return mediaCodec
            } catch (e: Exception) {
            }
        }
        // Reached only after every combination has thrown.
        throw IllegalStateException("AudioEncoder not supported")
    }

    @JvmStatic
    private fun getFallbackCount(ruleIndex: Int): Int {
        return fallbackRules[ruleIndex].second.getFallbacks().size
    }

    /**
     * @param combinationIndex the current cumulated selection of the rules.
     * @param ruleIndex id off the current rule
     * @return index of the fallback select by the given ruleIndex and combinationIndex  or -1
     * if the original value should be used.
     */
    @JvmStatic
    private fun getFallbackValueIndex(combinationIndex: Int, ruleIndex: Int): Int {
        // Decodes one mixed-radix digit, where times is the product of the option counts of all
        // earlier rules. Example: index 5 with rule 1 gives times 2, then 5/2 = 2 and 2 % 3 = 2.
        // Subtracting 1 gives fallback 1, which is 44100.
        val selections = getFallbackCount(ruleIndex) + 1
        var times = 1
        for (i in 0 until ruleIndex) {
            times *= getFallbackCount(i) + 1
        }
        return combinationIndex / times % selections - 1
    }

    /**
     * Pairs a value type with its ordered fallback values. createEncoder uses the type to choose
     * between setString and setInteger.
     */
    private class FallbackRule constructor(
            private val type: KClass<*>,
            private vararg val fallbacks: Any?
    ) {

        fun getFallbacks(): Array<out Any?> {
            return fallbacks
        }

        fun getType(): KClass<*> {
            return type
        }
    }
}
