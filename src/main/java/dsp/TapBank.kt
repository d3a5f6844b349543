/*
 * Turns one frame of per-channel samples into output channel samples for a chosen layout. The
 * constructor picks one branch by tapCount, and that branch returns a layout function. Calling the
 * layout function with a layout index gives a per-channel function, and calling that with an
 * output channel index gives the sample. Samples are either copied from channelBuffer or combined
 * with SampleMixer.mix, either pairwise or folded across the whole array. Output channels with no
 * mapping return 0. The array is read each time a channel function runs, so later writes to
 * channelBuffer are seen.
 */
package dsp

import audio.SampleMixer

/**
 * channelBuffer is only captured by the lambdas and is not kept as a property. It must be long
 * enough for the highest index the chosen branch reads (for example, tapCount 4 with layout 2
 * reads index 3), or the access throws.
 */
class TapBank(channelBuffer: ShortArray, tapCount: Int) {

    // For the given layout index, returns a function that maps an output channel index to its sample
    val selector: (Int) -> (Int) -> Short = when (tapCount) {
        // With a single tap, every layout index and every output channel returns channelBuffer[0].
        1 -> { index: Int ->
            when (index) {
                else -> { i: Int ->
                    channelBuffer[0]
                }
            }
        }
        2 -> { index: Int ->
            when (index) {
                // reduce is a left fold that narrows each step to Short, so three taps give
                // mix(mix(b0, b1).toShort(), b2).toShort(). On an empty array, reduce throws
                // instead of returning silence.
                1 -> { i: Int ->
                    channelBuffer.reduce { acc, sample -> SampleMixer.mix(acc, sample).toShort() }
                }
                // Layouts 2 and 4 share one mapping. Channels 0/1 and 3/4 repeat the two taps,
                // while channel 2 and any higher channel are 0.
                2, 4 -> { i: Int ->
                    when (i) {
                        0 -> channelBuffer[0]
                        1 -> channelBuffer[1]
                        3 -> channelBuffer[0]
                        4 -> channelBuffer[1]
                        else -> 0
                    }
                }
                3 -> { i: Int ->
                    when (i) {
                        0 -> channelBuffer[0]
                        1 -> channelBuffer[1]
                        2 -> channelBuffer.reduce { acc, sample -> SampleMixer.mix(acc, sample).toShort() }
                        else -> 0
                    }
                }
                else -> { i: Int ->
                    when (i) {
                        // This branch takes every layout index other than 1 through 4, including 0
                        // and negatives. It fills seven channels, and channels 2, 3 and 6 carry
                        // the full mix.
                        0 -> channelBuffer[0]
                        1 -> channelBuffer[1]
                        2 -> channelBuffer.reduce { acc, sample -> SampleMixer.mix(acc, sample).toShort() }
                        3 -> channelBuffer.reduce { acc, sample -> SampleMixer.mix(acc, sample).toShort() }
                        4 -> channelBuffer[0]
                        5 -> channelBuffer[1]
                        6 -> channelBuffer.reduce { acc, sample -> SampleMixer.mix(acc, sample).toShort() }
                        else -> 0
                    }
                }
            }
        }
        3 -> { index: Int ->
            when (index) {
                1 -> { i: Int ->
                    channelBuffer.reduce { acc, sample -> SampleMixer.mix(acc, sample).toShort() }
                }
                2 -> { i: Int ->
                    when (i) {
                        // Tap 2 is mixed into both outputs, so neither output loses it.
                        0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[2]).toShort()
                        1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[2]).toShort()
                        else -> 0
                    }
                }
                // The channel index goes straight to the array with no range check, so only 0
                // through 2 are valid here.
                3 -> { i: Int ->
                    channelBuffer[i]
                }
                // Channels 0 and 1 carry the mixed pairs, while 3 and 4 repeat taps 0 and 1
                // unmixed. Channel 2 gets 0.
                4 -> { i: Int ->
                    when (i) {
                        0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[2]).toShort()
                        1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[2]).toShort()
                        3 -> channelBuffer[0]
                        4 -> channelBuffer[1]
                        else -> 0
                    }
                }
                else -> { i: Int ->
                    when (i) {
                        0 -> channelBuffer[0]
                        1 -> channelBuffer[1]
                        2 -> channelBuffer[2]
                        3 -> channelBuffer.reduce { acc, sample -> SampleMixer.mix(acc, sample).toShort() }
                        4 -> channelBuffer[0]
                        5 -> channelBuffer[1]
                        6 -> channelBuffer[2]
                        else -> 0
                    }
                }
            }
        }
        4 -> { index: Int ->
            when (index) {
                1 -> { i: Int ->
                    channelBuffer.reduce { acc, sample -> SampleMixer.mix(acc, sample).toShort() }
                }
                2 -> { i: Int ->
                    when (i) {
                        // With four taps, tap 0 pairs with tap 2 and tap 1 pairs with tap 3.
                        0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[2]).toShort()
                        1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[3]).toShort()
                        else -> 0
                    }
                }
                3 -> { i: Int ->
                    when (i) {
                        0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[2]).toShort()
                        1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[3]).toShort()
                        // Channel 2 is the mix of the two pair mixes, each narrowed first. So it
                        // equals mix(mix(b0, b2).toShort(), mix(b1, b3).toShort()).toShort().
                        2 -> SampleMixer.mix(
                            SampleMixer.mix(channelBuffer[0], channelBuffer[2]).toShort(),
                            SampleMixer.mix(channelBuffer[1], channelBuffer[3]).toShort()
                        ).toShort()
                        else -> 0
                    }
                }
                // This parameter is the output channel index. It shadows the outer layout index,
                // and any value past 3 makes the array access throw.
                4 -> { index: Int ->
                    channelBuffer[index]
                }
                else -> { i: Int ->
                    when (i) {
                        0 -> channelBuffer[0]
                        1 -> channelBuffer[1]
                        2 -> SampleMixer.mix(channelBuffer[0], channelBuffer[1]).toShort()
                        3 -> channelBuffer.reduce { acc, sample -> SampleMixer.mix(acc, sample).toShort() }
                        4 -> channelBuffer[2]
                        5 -> channelBuffer[3]
                        6 -> SampleMixer.mix(channelBuffer[2], channelBuffer[3]).toShort()
                        else -> 0
                    }
                }
            }
        }
        5 -> { index: Int ->
            when (index) {
                1 -> { i: Int ->
                    channelBuffer.reduce { acc, sample -> SampleMixer.mix(acc, sample).toShort() }
                }
                2 -> { i: Int ->
                    when (i) {
                        // With five taps, tap 0 pairs with tap 3 and tap 1 pairs with tap 4. Tap 2
                        // does not reach any output of this layout.
                        0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[3]).toShort()
                        1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[4]).toShort()
                        else -> 0
                    }
                }
                3 -> { i: Int ->
                    when (i) {
                        0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[3]).toShort()
                        1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[4]).toShort()
                        2 -> SampleMixer.mix(
                            SampleMixer.mix(channelBuffer[0], channelBuffer[3]).toShort(),
                            SampleMixer.mix(channelBuffer[1], channelBuffer[4]).toShort()
                        ).toShort()
                        else -> 0
                    }
                }
                4 -> { i: Int ->
                    when (i) {
                        // Output channels 2 and 4 are silent, and channels 3 and 5 take taps 3 and
                        // 4.
                        0 -> channelBuffer[0]
                        1 -> channelBuffer[1]
                        3 -> channelBuffer[3]
                        5 -> channelBuffer[4]
                        else -> 0
                    }
                }
                else -> { i: Int ->
                    when (i) {
                        // Channels 0 through 4 pass through unchanged, and any other channel is 0.
                        0, 1, 2, 3, 4 -> channelBuffer[i]
                        else -> 0
                    }
                }
            }
        }
        else -> { index: Int ->
            when (index) {
                // This branch covers every other tapCount: 0, negatives and anything from 6 up.
                // With six or more taps the fold mixes every entry in the array.
                1 -> { i: Int ->
                    channelBuffer.reduce { acc, sample -> SampleMixer.mix(acc, sample).toShort() }
                }
                2 -> { i: Int ->
                    when (i) {
                        // Here tap 0 pairs with tap 4 and tap 1 pairs with tap 5, so taps 2 and 3
                        // do not reach layouts 2 and 3.
                        0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[4]).toShort()
                        1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[5]).toShort()
                        else -> 0
                    }
                }
                3 -> { i: Int ->
                    when (i) {
                        0 -> SampleMixer.mix(channelBuffer[0], channelBuffer[4]).toShort()
                        1 -> SampleMixer.mix(channelBuffer[1], channelBuffer[5]).toShort()
                        2 -> SampleMixer.mix(
                            SampleMixer.mix(channelBuffer[0], channelBuffer[4]).toShort(),
                            SampleMixer.mix(channelBuffer[1], channelBuffer[5]).toShort()
                        ).toShort()
                        else -> 0
                    }
                }
                4 -> { i: Int ->
                    when (i) {
                        0 -> channelBuffer[0]
                        1 -> channelBuffer[1]
                        3 -> channelBuffer[4]
                        5 -> channelBuffer[5]
                        else -> 0
                    }
                }
                else -> { i: Int ->
                    when (i) {
                        0, 1, 2, 3, 4, 5 -> channelBuffer[i]
                        // Index 6 is read only when there are seven or more taps. With tapCount 6,
                        // channel 6 returns 0; with tapCount 8 it returns channelBuffer[6] and
                        // leaves channelBuffer[7] out.
                        6 -> if (tapCount >= 7) channelBuffer[6] else 0
                        else -> 0
                    }
                }
            }
        }
    }

    /**
     * The companion object declares no members, so selector is the only member this class exposes.
     */
    companion object
}
