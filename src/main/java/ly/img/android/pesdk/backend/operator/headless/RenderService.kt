/*
 * Exports an editor's state from a foreground service that has no window. The start intent names
 * the state handler by its id and gives the broadcast action and permission. The export callback
 * puts the settings dump and both URIs into a result intent, broadcasts it, and then stops the
 * service for that start.
 */
package ly.img.android.pesdk.backend.operator.headless

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import export.ExportResult
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Exports the settings list of the state handler that [app.render.RenderServiceLauncher] names,
 * without a window, and sends the result as a broadcast with the given action and permission.
 */
class RenderService : Service() {

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // This runs first, before any early stop, so the service goes into the foreground on every
    // start command, including ones that stop right away.
    startForeground(NOTIFICATION_ID, notification())
    // A missing extra reads as -1, and that id is still passed to findById.
    val stateHandler = intent?.let { StateHandler.findById(it.getIntExtra("STATE_HANDLER_ID", -1)) }
    val broadcastAction = intent?.getStringExtra("BROADCAST_ACTION")
    val broadcastPermission = intent?.getStringExtra("BROADCAST_PERMISSION")
    // The result goes out only as a broadcast: without an action the editor delivers it itself.
    if (stateHandler == null || broadcastAction == null) {
      stopSelf(startId)
      return START_NOT_STICKY
    }
    // The export runs asynchronously, so this method returns before the callback fires. The
    // callback sends the broadcast and then stops the service.
    stateHandler[EditorSaveState::class].exportWith(this) { handler, sourceUri, resultUri ->
      val result = ExportResult.Builder(ExportResult.Status.EXPORT_DONE)
      result.settingsList = handler.createSettingsListDump()
      result.sourceUri = sourceUri
      result.resultUri = resultUri
      val broadcastIntent = result.toIntent()
      broadcastIntent.action = broadcastAction
      sendBroadcast(broadcastIntent, broadcastPermission)
      // With startId the service stops only if no newer start command has arrived since. That way
      // a later export keeps it running.
      stopSelf(startId)
    }
    // START_NOT_STICKY keeps the system from restarting the service if it is killed during an
    // export.
    return START_NOT_STICKY
  }

  private fun notification(): Notification {
    // From Android O a notification needs a channel. Creating the channel again with the same id
    // leaves the existing one in place.
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val manager = getSystemService(NotificationManager::class.java)
      manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
      Notification.Builder(this, CHANNEL_ID)
    } else {
      @Suppress("DEPRECATION") Notification.Builder(this)
    }
    return builder.setSmallIcon(android.R.drawable.stat_sys_upload).setContentTitle(getString(R.string.app_name)).build()
  }

  companion object {
    private const val NOTIFICATION_ID = 1
    private const val CHANNEL_ID = "imgly_render_service"
  }
}
