/*
 * Picks a video encoder from the platform codec list and configures it for a requested size, bit
 * rate, frame rate and key-frame interval. createEncoder calls createConfiguredEncoder, which runs
 * a loop. In it, createCodec gets a name from findCodecName or falls back once to the default AVC
 * encoder. The size is then snapped to that codec's alignment and ranges while keeping the aspect
 * ratio, and the codec is configured. If any step throws, the name recorded for that attempt joins
 * a skip list and the loop retries, so no name is tried twice. findEncoderName is a separate
 * search that only returns non-encoder codecs.
 */
package app.codec

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import ly.img.android.pesdk.backend.decoder.media.MediaCodecListCompat
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.roundToInt

object VideoEncoderSelector {

    /**
     * Holds a configured codec together with the size and rotation it was set up for. Width,
     * height and area are read from the format once, at construction, so the format must already
     * hold both size keys.
     */
    class EncoderHandle(
            private val codec: MediaCodec,
            private val format: MediaFormat,
            private val rotation: Int
    ) {
        private val width: Int = format.getInteger(MediaFormat.KEY_WIDTH)
        private val height: Int = format.getInteger(MediaFormat.KEY_HEIGHT)
        private val area: Int = width * height
        private val rotated: Boolean = rotation != 0

        fun getArea(): Int {
            return area
        }

        fun getCodec(): MediaCodec {
            return codec
        }

        fun getHeight(): Int {
            return height
        }

        fun getWidth(): Int {
            return width
        }

        fun getRotation(): Int {
            return rotation
        }
    }

    /**
     * Returns a codec for the name findCodecName picks, or else the default AVC encoder by type.
     * It returns null when no name is found and either no skip list was given or the by-type
     * marker is already in it.
     */
    @Throws(IOException::class)
    private fun createCodec(
            mime: String,
            width: Int,
            height: Int,
            skipEncoder: MutableList<String>?,
            selectName: AtomicReference<String?>?
    ): MediaCodec? {
        val videoEncoderName = findCodecName(mime, width, height, skipEncoder)
        if (videoEncoderName != null) {
            // The name goes to selectName before the codec is created. createConfiguredEncoder's
            // catch reads a name from selectName to decide what to skip.
            selectName?.set(videoEncoderName)
            val mediaCodec = MediaCodec.createByCodecName(videoEncoderName)
            if (mediaCodec != null) {
                return mediaCodec
            }
        }
        // Marker for the encoder picked by MIME type alone
        if (skipEncoder != null && "[MIME_TYPE_ENCODER]" !in skipEncoder) {
            // The marker string is recorded like a codec name. After a failed by-type attempt it
            // sits in the skip list, and the next pass returns null instead.
            selectName?.set("[MIME_TYPE_ENCODER]")
            return MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        }
        return null
    }

    /**
     * Checks every encoder outside the skip list that lists mime, and returns the first one that
     * accepts the exact size at once. Otherwise each candidate's size is adjusted toward that
     * codec's upper limits, and a candidate with a larger adjusted area replaces the current name.
     * The result is null if no encoder lists the type.
     */
    private fun findCodecName(
            mime: String,
            width: Int,
            height: Int,
            skipEncoder: MutableList<String>?
    ): String? {
        var videoEncoderName: String? = null
        val resultSize = IntArray(2)
        val codecCount = MediaCodecList.getCodecCount()
        for (codecIndex in 0 until codecCount) {
            val codecInfo = MediaCodecList.getCodecInfoAt(codecIndex)
            if (codecInfo.isEncoder) {
                if (skipEncoder == null || codecInfo.name !in skipEncoder) {
                    val tempSize = IntArray(2)
                    val types = codecInfo.supportedTypes
                    for (type in types) {
                        if (type.equals(mime, ignoreCase = true)) {
                            // Capabilities are looked up with mime rather than type; the two can
                            // differ only in letter case.
                            val capabilities = codecInfo.getCapabilitiesForType(mime)
                            val videoCapabilities = capabilities.videoCapabilities
                            if (videoCapabilities.isSizeSupported(width, height)) {
                                return codecInfo.name
                            }
                            tempSize[0] = width
                            tempSize[1] = height
                            val widthLimit = videoCapabilities.supportedWidths.upper
                            val heightLimit = videoCapabilities.supportedHeights.upper
                            if (tempSize[0] <= widthLimit && tempSize[1] <= heightLimit) {
                                // Size is fine
                            } else {
                                // Calculates the scale factors, with limits of at least 1
                                val widthScale = tempSize[0] / widthLimit.toFloat().coerceAtLeast(1.0f)
                                // The coercion binds to the limit before the division, so a
                                // reported limit of zero gives a divisor of 1 rather than a
                                // division by zero.
                                val heightScale = tempSize[1] / heightLimit.toFloat().coerceAtLeast(1.0f)
                                // The axis with the larger scale is pinned to its limit, and the
                                // other axis is multiplied by the same limit-to-size factor and
                                // rounded to the nearest pixel.
                                if (widthScale >= heightScale) {
                                    val oldWidth = tempSize[0]
                                    tempSize[0] = widthLimit
                                    // Apply the width scale to the height
                                    tempSize[1] = ((tempSize[1] * widthLimit).toDouble() / oldWidth).roundToInt()
                                } else {
                                    val oldHeight = tempSize[1]
                                    tempSize[1] = heightLimit
                                    // Apply the height scale to the width
                                    tempSize[0] = ((tempSize[0] * heightLimit).toDouble() / oldHeight).roundToInt()
                                }
                            }

                            // A candidate replaces the current name only when its adjusted area is
                            // strictly larger than the area stored in resultSize.
                            val scaleFinal = tempSize[0] * tempSize[1]
                            if (scaleFinal > resultSize[0] * resultSize[1]) {
                                resultSize[0] = tempSize[0]
                                resultSize[1] = tempSize[1]
                                videoEncoderName = codecInfo.name
                            }
                        }
                    }
                }
            }
        }
        return videoEncoderName
    }

    /**
     * Loops until one encoder configures without throwing. Each pass snaps the requested size to
     * the chosen codec's alignment and size ranges, keeping the width and height pair whose ratio
     * is closest to the request. It then clamps the bit rate and configures a surface-input
     * encoder.
     */
    private fun createConfiguredEncoder(
            wantWidth: Int,
            wantHeight: Int,
            videoBitRate: Int,
            wantFrameRate: Int,
            iFrameInterval: Int,
            mime: String,
            rotation: Int
    ): EncoderHandle {
        val skipEncoder: MutableList<String> = ArrayList()
        val selectName = AtomicReference<String?>(null)
        while (true) {
            var mediaCodec: MediaCodec? = null
            try {
                mediaCodec = createCodec(mime, wantWidth, wantHeight, skipEncoder, selectName)
                        ?: throw RuntimeException("This device does not support video encoding, this is against the AOSP CTS requirements.")
                val videoCapabilities = mediaCodec.codecInfo.getCapabilitiesForType(mime).videoCapabilities

                val minWidth = videoCapabilities.supportedWidths.lower
                val maxWidth = videoCapabilities.supportedWidths.upper
                val widthAlignment = videoCapabilities.widthAlignment

                // Rounds up to the next multiple of the alignment unless the width is under half
                // an alignment. Example: 1000 with alignment 16 leaves remainder 8, so 1000 + 8 =
                // 1008.
                var scaledWidth = when {
                    wantWidth / widthAlignment.toFloat() < .5 -> wantWidth - wantWidth % widthAlignment
                    else -> wantWidth + (widthAlignment - wantWidth % widthAlignment) % widthAlignment
                }
                // The capped value is where the downward search over widths starts.
                scaledWidth = maxWidth.coerceAtMost(scaledWidth)

                // The ratio comes from the requested size, not the rounded one, so every candidate
                // is judged against the caller's shape.
                val targetRatio = wantWidth / wantHeight.toFloat()
                var bestRatioDistance = Float.MAX_VALUE
                var rWidth = wantWidth
                var rHeight = wantHeight

                // Steps down one alignment at a time. Example: 1920x1080 with both alignments 16
                // gives 1920x1088 at ratio 1.765, while 1904 gives height 1071, aligned to 1072,
                // at ratio 1.776. That is nearer 1.778, so the narrower size wins.
                for (tryScaledWidth in scaledWidth downTo minWidth step widthAlignment) {
                    val tryScaledHeight = (tryScaledWidth / targetRatio).roundToInt()
                    val heightAlignment = videoCapabilities.heightAlignment
                    val alignedHeight = when {
                        tryScaledHeight / heightAlignment.toFloat() < .5 -> tryScaledHeight - tryScaledHeight % heightAlignment
                        else -> tryScaledHeight + (heightAlignment - tryScaledHeight % heightAlignment) % heightAlignment
                    }
                    // clamp keeps the aligned height within the heights this codec allows for the
                    // current width.
                    val newHeight = videoCapabilities.getSupportedHeightsFor(tryScaledWidth).clamp(alignedHeight)
                    val newRatio = tryScaledWidth / newHeight.toFloat()
                    val dist = abs(newRatio - targetRatio)
                    // The strict comparison keeps the earlier, wider size on ties. If the loop
                    // never runs, the requested size is used unchanged.
                    if (bestRatioDistance > dist) {
                        bestRatioDistance = dist
                        rWidth = tryScaledWidth
                        rHeight = newHeight
                    }
                }

                // A bit rate outside the codec's range is clamped into it rather than rejected.
                val bitrate = videoCapabilities.bitrateRange.clamp(videoBitRate)

                val mediaFormat = MediaFormat.createVideoFormat(mime, rWidth, rHeight).apply {
                    // COLOR_FormatSurface makes the encoder take its frames from an input surface
                    // rather than from byte buffers.
                    setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                    setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
                    setInteger(MediaFormat.KEY_FRAME_RATE, wantFrameRate)
                    setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval)
                }

                mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)

                return EncoderHandle(mediaCodec, mediaFormat, rotation)
            } catch (e: Exception) {
                e.printStackTrace()
                mediaCodec?.release()
                // When createCodec returns null, that exception lands here too. The name read is
                // then either null or already skipped, so the exception is rethrown and the loop
                // ends.
                val name = selectName.get()
                // Without a new encoder to skip, the next attempt would fail the same way
                if (name == null || name in skipEncoder) {
                    throw e
                }
                skipEncoder.add(name)
            }
        }
    }

    /**
     * Configures an encoder for width x height with rotation 0. When useMinimumSize is true, it
     * also configures one for the swapped size tagged with rotation 90. It then returns whichever
     * has the larger configured area, keeping the unrotated one on a tie.
     */
    fun createEncoder(
            width: Int,
            height: Int,
            videoBitRate: Int,
            frameRate: Int,
            iFrameInterval: Int,
            mimeType: String,
            useMinimumSize: Boolean
    ): EncoderHandle {
        val encoderHandle = createConfiguredEncoder(width, height, videoBitRate, frameRate, iFrameInterval, mimeType, 0)

        if (useMinimumSize.not()) {
            return encoderHandle
        }

        val encoderHandleRotated = createConfiguredEncoder(height, width, videoBitRate, frameRate, iFrameInterval, mimeType, 90)

        return if (encoderHandle.getArea() < encoderHandleRotated.getArea()) {
            encoderHandle.getCodec().release()
            encoderHandleRotated
        } else {
            encoderHandleRotated.getCodec().release()
            encoderHandle
        }
    }

    /**
     * Returns the first listed non-encoder codec outside skipEncoder that handles mimeType at this
     * size and frame rate, in either orientation. Failing that, it returns the first one whose
     * upper width and height limits cover the unswapped size, and otherwise null.
     */
    fun findEncoderName(mimeType: String, width: Int, height: Int, frameRate: Double, skipEncoder: MutableList<String>?): String? {
        val codecCount = MediaCodecListCompat.codecCount
        var preferred: String? = null
        var videoCapabilities: MediaCodecInfo.VideoCapabilities?
        var codecInfo: MediaCodecInfo
        for (i in 0 until codecCount) {
            codecInfo = MediaCodecListCompat.get(i)
            // Only non-encoder codecs are considered here
            if (codecInfo.isEncoder || skipEncoder?.contains(codecInfo.name) == true) {
                continue
            }
            for (type in codecInfo.supportedTypes) {
                if (type.equals(mimeType, ignoreCase = true)) {
                    videoCapabilities = codecInfo.getCapabilitiesForType(mimeType).videoCapabilities
                    if (videoCapabilities!!.areSizeAndRateSupported(width, height, frameRate)
                            || videoCapabilities.areSizeAndRateSupported(height, width, frameRate)) {
                        return codecInfo.name
                    }
                    // Only the first loose match is kept, and only for the given orientation. A
                    // later codec that fully supports the size and rate still wins.
                    if (preferred == null
                            && videoCapabilities.supportedWidths.upper >= width
                            && videoCapabilities.supportedHeights.upper >= height) {
                        preferred = codecInfo.name
                    }
                }
            }
        }
        return preferred
    }
}
