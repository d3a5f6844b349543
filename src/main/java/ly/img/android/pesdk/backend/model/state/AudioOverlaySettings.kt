/*
 * Holds the state of one audio track laid over the edit: the chosen track, its start time in
 * nanoseconds and a level kept between -1 and 1. Each stored value is declared through
 * PropertyBuilder with a default, its type and a name string. The track's duration is read on
 * demand from its source format info.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

open class AudioOverlaySettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    override fun reset() {
        super.reset()
        // When the feature is not allowed, the values survive reset unchanged.
        if (isAllowed) {
            startInNanoseconds = 0L
            audioOverlay = null
            // This goes through the audioLevel setter, so the clamp applies, and 0 is already
            // inside the range.
            audioLevel = 0F
        }
    }

    var audioOverlay: AudioTrackAsset? by PropertyBuilder(
        null,
        AudioTrackAsset::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED"),
        null, null, null, null, null
    )

    var startInNanoseconds: Long by PropertyBuilder(
        0L,
        Long::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf("AudioOverlaySettings.START_TIME"),
        null, null, null, null, null
    )

    /**
     * This private backing value is written only through audioLevel, which keeps it in range.
     */
    private var audioLevelValue: Float by PropertyBuilder(
        0F,
        Float::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf("AudioOverlaySettings.AUDIO_LEVEL"),
        null, null, null, null, null
    )

    var audioLevel
        get() = audioLevelValue
        set(value) {
            // For example, 1.7 is stored as 1.0 and -3 as -1.0.
            audioLevelValue = MathUtils.clamp(value, -1.0F, 1.0F)
        }

    fun getAudioDurationInNanoseconds(): Long {
        // This returns 0 when there is no track, no source or no format info, because each ?. ends
        // the chain.
        return audioOverlay?.audioSource?.fetchFormatInfo()?.durationInNanoseconds ?: 0
    }

    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioOverlaySettings> = object : Parcelable.Creator<AudioOverlaySettings> {
            override fun createFromParcel(source: Parcel) = AudioOverlaySettings(source)

            override fun newArray(size: Int) = arrayOfNulls<AudioOverlaySettings?>(size)
        }
    }
}
