package extensions

import android.content.res.AssetFileDescriptor
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever

/**
 * Reads and writes [MediaFormat] keys with defaults, and opens media readers on asset file
 * descriptors.
 */
object MediaFormats {

  @JvmStatic
  fun getIntOrDefault(format: MediaFormat, key: String, default: Int): Int =
    if (format.containsKey(key)) format.getInteger(key) else default

  /**
   * Some containers store a long key as an int; both are read.
   */
  @JvmStatic
  fun getLongOrDefault(format: MediaFormat, key: String, default: Long): Long =
    if (format.containsKey(key)) {
      try {
        format.getLong(key)
      } catch (e: ClassCastException) {
        format.getInteger(key).toLong()
      }
    } else default

  @JvmStatic
  fun getStringOrDefault(format: MediaFormat, key: String, default: String): String =
    if (format.containsKey(key)) format.getString(key) ?: default else default

  @JvmStatic
  fun putInt(format: MediaFormat, key: String, value: Int) = format.setInteger(key, value)

  @JvmStatic
  fun putLong(format: MediaFormat, key: String, value: Long) = format.setLong(key, value)

  /**
   * The descriptor is closed once the retriever has read its source.
   */
  @JvmStatic
  fun setRetrieverDataSource(retriever: MediaMetadataRetriever, afd: AssetFileDescriptor) {
    afd.use {
      retriever.setDataSource(it.fileDescriptor, it.startOffset, it.length)
    }
  }

  /**
   * The descriptor is closed once the extractor has read its source.
   */
  @JvmStatic
  fun setExtractorDataSource(extractor: MediaExtractor, afd: AssetFileDescriptor) {
    afd.use {
      extractor.setDataSource(it.fileDescriptor, it.startOffset, it.length)
    }
  }
}
