package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit

/**
 * Writes a duration as the editor shows it to users: minutes and seconds, "1:05".
 */
object TimeFormatter {
  @JvmStatic
  fun format(time: Long, unit: TimeUnit): String {
    val seconds = unit.toSeconds(time)
    return String.format("%d:%02d", seconds / 60, seconds % 60)
  }
}
