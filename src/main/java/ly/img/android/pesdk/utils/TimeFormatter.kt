package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit

/**
 * Writes a duration as the editor shows it to users: minutes and seconds, "1:05", with the
 * fraction of a second where the duration has one, "0:00.5".
 */
object TimeFormatter {
  @JvmStatic
  fun format(time: Long, unit: TimeUnit): String {
    val millis = unit.toMillis(time)
    val text = String.format("%d:%02d", millis / 60_000, millis / 1000 % 60)
    return if (millis % 1000 == 0L) text else text + String.format(".%03d", millis % 1000).trimEnd('0')
  }
}
