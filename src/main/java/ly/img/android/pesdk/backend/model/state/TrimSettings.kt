package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import config.ConfigOption
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.TimeUnitConverter
import ly.img.android.pesdk.utils.MathUtils
import java.util.concurrent.TimeUnit

/**
 * The [TrimSettings] stores any changes performed by the trimming in the editor.
 */
open class TrimSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The mode the editor uses to bring the video into the desired length.
     *
     * By default this is [ForceTrim.SILENT]
     *
     * **This Method adds a dependency [ConfigOption.TRIM] to the Config**
     */
    var forceTrimMode: ForceTrim by PropertyBuilder(
        ForceTrim.SILENT,
        ForceTrim::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        ConfigOption.TRIM,
        null,
        null,
        null,
        null
    )

    var isMuted: Boolean by PropertyBuilder(
        false,
        Boolean::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf("TrimSettings.MUTE_STATE"),
        null,
        null,
        null,
        null,
        null
    )
    private val allowEndFrameShiftingValue: Boolean by PropertyBuilder(
        false,
        Boolean::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf("TrimSettings.MUTE_STATE"),
        null,
        null,
        null,
        null,
        null
    )

    private var startTimeValue: Long by PropertyBuilder(
        0L,
        Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("TrimSettings.START_TIME"),
        ConfigOption.TRIM,
        null,
        null,
        null,
        null
    )
    /**
     * -1 marks the end as unset. clampedEndTime reads any value <= 0 as the full video duration.
     */
    private var endTimeValue: Long by PropertyBuilder(
        -1L,
        Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("TrimSettings.END_TIME"),
        ConfigOption.TRIM,
        null,
        null,
        null,
        null
    )
    /**
     * 500000000 ns is 0.5 s, the lower bound that setMinimalVideoLength enforces.
     */
    private var minimalVideoLengthValue: Long by PropertyBuilder(
        500000000L,
        Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        false,
        arrayOf("TrimSettings.MIN_TIME"),
        ConfigOption.TRIM,
        null,
        null,
        null,
        null
    )
    /**
     * -1 means no maximum, and maximumTrimLength then falls back to the video duration.
     */
    private var maximumVideoLengthInNanosecondsValue: Long by PropertyBuilder(
        -1L,
        Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        false,
        arrayOf("TrimSettings.MAX_TIME"),
        ConfigOption.TRIM,
        null,
        null,
        null,
        null
    )

    /**
     * The maximum allowed trimming duration in [TimeUnit.NANOSECONDS].
     * If no maximum is set, this is the video duration.
     */
    val maximumTrimLength: Long
        get() {
            val maxLength = maximumVideoLengthInNanosecondsValue
            // Example: a 10 s maximum with a 0.5 s minimum on an 8 s video gives 8 s. A maximum <=
            // 0 gives the full duration.
            return if (maxLength > 0) MathUtils.clamp(
                maxLength,
                minimalVideoLengthValue,
                videoDuration
            ) else videoDuration
        }

    /**
     * The minimum trimming duration in [TimeUnit.NANOSECONDS].
     *
     * `500000000 NANOSECONDS = 0.5 SECONDS` => minimum length for a valid image/video.
     */
    val minimumTrimLength: Long
        get() {
            return minimalVideoLengthValue
        }

    /**
     * This will return a clamped version of end time position of the trimming.
     * The [endTimeValue] could be wrong sized so clamp it to valid bounds.
     * The return time is in [TimeUnit.NANOSECONDS].
     */
    val clampedEndTime: Long
        get() {
            // A duration of 0 or 1 counts as unknown, so the bounds are not capped. Example: start
            // 2 s, end unset, video 10 s, minimum 0.5 s, maximum 5 s gives end 10 s, clamped to
            // [2.5 s, 7 s], which is 7 s.
            val originalDuration = videoDuration.takeIf { it > 1 } ?: Long.MAX_VALUE
            val start = startTimeValue
            var end = endTimeValue
            if (end <= 0L) {
                end = videoDuration
                // The unset end is written back only when a maximum is set. setTrimEndTime clamps
                // it before storing.
                if (maximumVideoLengthInNanosecondsValue != -1L) {
                    // Correcting internal end if necessary.
                    setTrimEndTime(end)
                }
            }
            return MathUtils.clamp(
                end,
                (minimumTrimLength + start).coerceAtMost(originalDuration),
                (start + maximumTrimLength).coerceAtMost(originalDuration)
            )
        }

    /**
     * The duration of the video in [TimeUnit.NANOSECONDS].
     */
    val videoDuration: Long
        get() {
            return getState(VideoState::class).duration
        }

    /**
     * Sets the end time of the trimming in [TimeUnit.NANOSECONDS].
     * If end frame shifting is allowed, the start time is moved to [trimLength] first.
     *
     * **This Method adds a dependency [ConfigOption.TRIM] to the Config**
     */
    fun setTrimEndTime(l: Long) {
        // Values <= 0 are stored unclamped as the unset marker.
        if (l <= 0L) {
            if (endTimeValue != l) {
                endTimeValue = l
            }
            return
        }

        // With shifting allowed, the start is pinned to its current clamped value and the end is
        // stored as given, without clamping.
        if (allowEndFrameShiftingValue) {
            startTimeValue = trimLength
            endTimeValue = l
        } else {
            val start = startTimeValue
            // A duration of 0 or 1 counts as unknown, so the bounds are not capped.
            val originalDuration = videoDuration.takeIf { it > 1 } ?: Long.MAX_VALUE
            endTimeValue = MathUtils.clamp(
                l,
                (minimumTrimLength + start).coerceAtMost(originalDuration),
                (start + maximumTrimLength).coerceAtMost(originalDuration)
            )
        }
    }

    fun setMaximumVideoLengthWithUnit(l: Long, unit: TimeUnit) {
        setMaximumVideoLength(TimeUnitConverter.convert(l, unit, TimeUnit.NANOSECONDS))
    }

    fun setMaximumVideoLength(value: Long) {
        // A negative value stores -1, meaning no maximum. Any other value is raised to at least
        // 0.5 s, so 200 ms becomes 500 ms.
        maximumVideoLengthInNanosecondsValue = if (value >= 0) value.coerceAtLeast(500000000L) else -1L
    }

    /**
     * The minimum allowed trimming duration in [TimeUnit.NANOSECONDS].
     *
     * "500000000 NANOSECONDS = 0.5 SECONDS" => minimum length for a valid image/video.
     */
    fun setMinimalVideoLengthWithUnit(time: Long, unit: TimeUnit) {
        setMinimalVideoLength(TimeUnitConverter.convert(time, unit, TimeUnit.NANOSECONDS))
    }

    fun setMinimalVideoLength(value: Long) {
        // The minimum never drops below 0.5 s.
        minimalVideoLengthValue = value.coerceAtLeast(500000000L)
    }

    /**
     * Get the endTime or the video duration if endTime is invalid
     *
     * @see clampedEndTime
     */
    val endTime: Long
        get() = clampedEndTime.takeIf { it > 0 } ?: getState(VideoState::class).duration

    /**
     * Sets the start time (offset from beginning of the video) of the trimming.
     * The time is in [TimeUnit.NANOSECONDS].
     */
    fun setTrimStart(time: Long) {
        var start = time
        if (!allowEndFrameShiftingValue) {
            val end = clampedEndTime
            // The start is kept so that end minus start lies between the minimum and maximum.
            // Example: with end 7 s, minimum 0.5 s and maximum 5 s, the start lies in [2 s, 6.5
            // s].
            start = MathUtils.clamp(
                start,
                (end - maximumTrimLength).coerceAtLeast(0L),
                (end - minimumTrimLength).coerceAtLeast(0L)
            )
        }
        startTimeValue = start
    }

    /**
     * The start time of the trimming in [TimeUnit.NANOSECONDS], clamped so that the
     * range up to [clampedEndTime] lies between the minimum and maximum trim length.
     */
    val trimLength: Long
        get() {
            // The clamp is applied on every read, so a stored start outside the bounds is
            // corrected here without changing the stored value.
            return clampedEndTime.let { endTime ->
                MathUtils.clamp(
                    startTimeValue,
                    (endTime - maximumTrimLength).coerceAtLeast(0L),
                    (endTime - minimumTrimLength).coerceAtLeast(0L)
                )
            }
        }

    /**
     * The difference between the [endTime] and the [trimLength].
     *
     * @see trimLength
     * @see endTime
     */
    val nonTrimmedDuration: Long
        get() = endTime - trimLength

    /**
     * Sets the trimming range. The start is limited so that the range fits into the video.
     *
     * @param trimStart The start offset from the beginning of the video in [unit].
     * @param trimEnd   The length of the range in [unit], beginning at the start offset.
     */
    fun setTrimRange(trimStart: Long, trimEnd: Long, unit: TimeUnit) {
        val start = TimeUnitConverter.convert(trimStart, unit, TimeUnit.NANOSECONDS)
        val end = TimeUnitConverter.convert(trimEnd, unit, TimeUnit.NANOSECONDS)
        // trimEnd is a length, so the start is capped at duration minus length to keep the range
        // inside the video. Example: duration 10 s, start 8 s, length 5 s gives start 5 s and end
        // 10 s.
        val clampedTrimStart = start.coerceAtMost(videoDuration - end)

        // The start must be stored first because setTrimEndTime clamps the end against the stored
        // start.
        startTimeValue = clampedTrimStart
        setTrimEndTime(clampedTrimStart + end)
    }

    override fun onReset() {
        super.onReset()
        // The range resets to start 0 and end unset only while TRIM is enabled. Otherwise the
        // stored range is kept.
        if (isAllowedFor(ConfigOption.TRIM)) {
            startTimeValue = 0L
            endTimeValue = -1L
        }
    }

    final override fun isAllowedFor(option: ConfigOption?): Boolean {
        // A null option always counts as allowed.
        return option?.let(::supports) ?: true
    }

    override fun clone(): Any = super.clone()

    /**
     * The modes for [forceTrimMode].
     */
    enum class ForceTrim {
        ALWAYS,
        SILENT,
        IF_NEEDED
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TrimSettings?> {
            override fun createFromParcel(source: Parcel): TrimSettings? {
                return TrimSettings(source)
            }

            override fun newArray(size: Int): Array<TrimSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
