package ly.img.android.pesdk.utils

import android.net.Uri
import app.AppContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Makes picked and remote videos readable for as long as the editor runs.
 */
object VideoUtils {

  /** The local copy of each content or remote video read so far. */
  private val cache = ConcurrentHashMap<Uri, Uri>()

  /**
   * A file or asset Uri stays as it is; a content or remote video (whose grant or connection may
   * not last) is copied once into the cache and its copy returned.
   * @return null if the video can't be read.
   */
  @JvmStatic
  fun resolveUri(stateHandler: StateHandler, uri: Uri): Uri? {
    val resolved = UriUtils.resolveUri(uri)
    if (resolved.scheme == "file" || UriUtils.isAssetUri(resolved)) {
      return resolved.takeIf { UriUtils.isAssetUri(it) || File(it.path ?: "").canRead() }
    }
    cache[resolved]?.let { return it }
    return try {
      val context = stateHandler.context ?: AppContext.getContext()
      val file = File(context.cacheDir, "imgly_video_" + System.nanoTime())
      val input = if (UriUtils.isRemoteUri(resolved)) {
        java.net.URL(resolved.toString()).openStream()
      } else {
        context.contentResolver.openInputStream(resolved) ?: return null
      }
      input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
      Uri.fromFile(file).also { cache[resolved] = it }
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  /**
   * @return the source itself, or one on its readable copy.
   */
  @JvmStatic
  fun loadVideoSource(stateHandler: StateHandler, source: VideoSource): VideoSource {
    if (source.hasResourceId()) return source
    val uri = source.getSourceAsUri()
    return resolveUri(stateHandler, uri)?.takeIf { it != uri }?.let { VideoSource.create(it) } ?: source
  }
}
