package ly.img.android.pesdk.backend.model.config

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.util.UUID
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import resolver.AssetResolver
import util.nullElse

/**
 * An audio track asset backed by an [AudioSource], with optional title, artist, duration and cover.
 */
@Keep
class AudioTrackAsset : BaseAsset {

    /**
     * Reported as the concrete class, so asset handling can dispatch on AudioTrackAsset rather
     * than the base type.
     */
    override val configType: Class<AudioTrackAsset> = AudioTrackAsset::class.java

    /**
     * The title of the asset.
     */
    var title: String?

    /**
     * The name of the artist.
     */
    var artist: String?

    val audioSource: AudioSource

    /**
     * Creates an instance of AudioTrackAsset with a generated id.
     */
    @JvmOverloads
    constructor(
        audioSource: AudioSource,
        title: String? = null,
        artist: String? = null,
        durationInSeconds: Int = -1,
        cover: ImageSource? = null
    ) : this("imgly_audio_unknown_" + UUID.randomUUID(), audioSource, title, artist, durationInSeconds, cover)

    /**
     * Creates a new instance of AudioTrackAsset with the given id.
     * You also can use [createTemporaryAsset].
     */
    @JvmOverloads
    constructor(
        id: String,
        audioSource: AudioSource,
        title: String? = null,
        artist: String? = null,
        durationInSeconds: Int = -1,
        cover: ImageSource? = null
    ) : super(id) {
        // Secondary constructor bodies run after all property initializers, so the -1 and null
        // defaults declared below are set first and then overwritten here, never the other way
        // round.
        this.audioSource = audioSource
        this.title = title
        this.artist = artist
        this.durationInSeconds = durationInSeconds
        this.cover = cover
    }

    /**
     * The duration of the given Audio-Track in seconds.
     * Values of 0 or less let [fetchDuration] fall back to the format info of the source.
     */
    private var durationInSeconds: Int = -1
    private var cover: ImageSource? = null

    /**
     * Reads must follow the exact order of writeToParcel: base fields, source, title, artist,
     * duration, cover.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // The write side always writes a non-null audioSource, so a null here throws instead of
        // producing an asset without a source.
        audioSource = parcel.readParcelable<AudioSource>(AudioSource::class.java.classLoader)!!
        title = parcel.readString()
        artist = parcel.readString()
        durationInSeconds = parcel.readInt()
        cover = parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)
    }

    /**
     * Returns the duration of the Audio in seconds.
     * If a positive duration is set, it returns this value. Otherwise, if [FETCH_ARTISTS_FROM_METADATA]
     * is true, it reads the duration from the format info of the source, else it returns -1.
     */
    fun fetchDuration(): Int {
        // Only a positive value counts as set. With durationInSeconds = 0 and
        // FETCH_ARTISTS_FROM_METADATA false, this returns -1. It also returns -1 when the source
        // gives no format info.
        return durationInSeconds.takeIf { it > 0 } ?: if (FETCH_ARTISTS_FROM_METADATA) {
            (audioSource.fetchFormatInfo()?.durationInSeconds ?: -1).nullElse(::durationInSeconds)
        } else {
            -1
        }
    }

    /**
     * Returns the title of the Audio. If a title is set, it returns this value.
     * Otherwise, if [FETCH_ARTISTS_FROM_METADATA] is true, it reads the title from the metadata
     * of the source; if none is found an empty string is returned.
     */
    fun fetchTitle(): String {
        // An empty-string title is not null, so it is returned as is and the metadata is not
        // consulted.
        return title ?: if (FETCH_ARTISTS_FROM_METADATA)
            (audioSource.fetchMetadata().title).nullElse(::title) ?: ""
        else
            ""
    }

    /**
     * Returns the name of the Audio-Track artist. If an artist is set, it returns this value.
     * Otherwise, if [FETCH_ARTISTS_FROM_METADATA] is true, it reads the artist from the metadata
     * of the source; if none is found an empty string is returned.
     */
    fun fetchArtist(): String {
        return artist ?: if (FETCH_ARTISTS_FROM_METADATA)
            (audioSource.fetchMetadata().artist).nullElse(::artist) ?: ""
        else
            ""
    }

    /**
     * Loads the cover from the given the source
     */
    fun fetchCover(): Bitmap? {
        // Null when no cover is set and none can be taken from the metadata.
        return fetchCoverImageSource()?.bitmap
    }

    /**
     * Returns the cover of the audio.
     * If a cover is set, it returns this value. Otherwise, if [FETCH_THUMBNAIL_FROM_METADATA] is true
     * and the metadata of the source contains a cover, it creates an image source from the audio source.
     */
    fun fetchCoverImageSource(): ImageSource? {
        // An image source is built from the audio source only when the metadata reports a cover.
        // Otherwise the result is null.
        return cover ?: if (FETCH_THUMBNAIL_FROM_METADATA) {
            (if (audioSource.fetchMetadata().cover != null) ImageSource.create(audioSource) else null)
                .nullElse(::cover)
        } else {
            null
        }
    }

    /**
     * Subclass data follows the base fields. Any change here must be mirrored in the Parcel
     * constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(audioSource, flags)
        dest.writeString(title)
        dest.writeString(artist)
        dest.writeInt(durationInSeconds)
        dest.writeParcelable(cover, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Both flags are global: changing them affects the fetch methods of every instance.
     */
    companion object {

        /**
         * Whether title, artist and duration are read from the metadata of the source when they are not set.
         *
         *
         * Default true
         */
        @JvmField var FETCH_ARTISTS_FROM_METADATA = true

        /**
         * Whether the cover is read from the metadata of the source when it is not set.
         *
         *
         * Default true
         */
        @JvmField var FETCH_THUMBNAIL_FROM_METADATA = true


        /**
         * The Creator for [Parcelable]
         * @see Parcelable
         */
        @JvmField val CREATOR: Parcelable.Creator<AudioTrackAsset> = object : Parcelable.Creator<AudioTrackAsset> {
            override fun createFromParcel(source: Parcel): AudioTrackAsset {
                return AudioTrackAsset(source)
            }

            override fun newArray(size: Int): Array<AudioTrackAsset?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Creates a new temporary instance of an asset with the given [id].
         */
        @JvmStatic
        fun createTemporaryAsset(resolver: AssetResolver<AudioTrackAsset>?, id: String, audioSource: AudioSource,
                                 title: String?, artist: String?,
                                 durationInSeconds: Int,
                                 thumbnail: ImageSource?): AudioTrackAsset {
            // The asset is flagged after it is fully built. The resolver may be null.
            return AudioTrackAsset(id, audioSource, title, artist, durationInSeconds, thumbnail).also {
                it.flagAsTemporary(resolver)
            }
        }

        /**
         * Like [createTemporaryAsset] but with a generated id.
         */
        @JvmStatic
        fun createTemporaryAsset(resolver: AssetResolver<AudioTrackAsset>?, audioSource: AudioSource,
                                 title: String?, artist: String?,
                                 durationInSeconds: Int, thumbnail: ImageSource?): AudioTrackAsset = createTemporaryAsset(
            resolver, "imgly_audio_unknown_" + UUID.randomUUID(), audioSource, title, artist, durationInSeconds, thumbnail)
    }
}
