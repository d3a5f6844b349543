package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

/**
 * Calls its callback with the last given object once a delay has passed since the last
 * [updateTimeOut]. Each call restarts the delay.
 */
class TimeOutObject<T> {
  fun interface Callback<T> {
    fun onTimeOut(obj: T)
  }

  private val handler = Handler(Looper.getMainLooper())
  private var callback: Callback<T>? = null
  private var pending: T? = null
  private val runnable = Runnable {
    @Suppress("UNCHECKED_CAST")
    callback?.onTimeOut(pending as T)
  }

  fun setCallback(callback: Callback<T>): TimeOutObject<T> {
    this.callback = callback
    return this
  }

  fun updateTimeOut(delay: Int, obj: T) {
    pending = obj
    handler.removeCallbacks(runnable)
    handler.postDelayed(runnable, delay.toLong())
  }
}
