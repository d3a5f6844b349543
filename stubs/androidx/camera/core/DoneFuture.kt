/*
 * Part of the stand-in for the camera device library (androidx.camera): a future that is
 * complete from the start, as the stand-in camera answers at once. Listeners run on their
 * executor.
 */
package androidx.camera.core

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class DoneFuture<T>(private val value: T) : ListenableFuture<T> {
  override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
  override fun cancel(mayInterruptIfRunning: Boolean) = false
  override fun isCancelled() = false
  override fun isDone() = true
  override fun get(): T = value
  override fun get(timeout: Long, unit: TimeUnit): T = value
}
