package ly.img.android.pesdk.utils

/**
 * A named daemon thread that runs [loop] once; the loop checks [isRunning] and pauses with
 * [waitForWakeUp] until [wakeUp] or [stopLoop].
 */
class LoopThread(name: String, private val loop: (LoopThread) -> Unit) : Thread(name) {
  private val signal = Object()
  private var wakeUpRequested = false

  @Volatile var isRunning = true

  init {
    isDaemon = true
  }

  override fun run() {
    loop(this)
  }

  /**
   * Waits until [wakeUp] or [stopLoop] is called, at most [MAX_WAIT_MS]: a caller that holds a
   * lock the waker needs is let go again.
   */
  fun waitForWakeUp() {
    synchronized(signal) {
      if (!wakeUpRequested && isRunning) {
        try {
          signal.wait(MAX_WAIT_MS)
        } catch (e: InterruptedException) {
          isRunning = false
        }
      }
      wakeUpRequested = false
    }
  }

  fun wakeUp() {
    synchronized(signal) {
      wakeUpRequested = true
      signal.notifyAll()
    }
  }

  /**
   * Ends the loop and waits for the thread to finish: [immediately] makes [isRunning] false at
   * once; otherwise the loop is woken up to end by itself.
   */
  fun stopLoop(immediately: Boolean) {
    if (immediately) isRunning = false
    wakeUp()
    if (currentThread() !== this) join()
  }

  companion object {
    private const val MAX_WAIT_MS = 10L
  }
}
