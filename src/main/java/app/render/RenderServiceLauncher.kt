/*
 * Resolves the render service class once by reflection. Each call then starts it as a foreground
 * service, with an intent carrying the state handler's id and broadcast settings.
 */
package app.render

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Starts PhotoEditor SDK's optional RenderService when its class is available; otherwise does nothing.
 */
object RenderServiceLauncher {
    /**
     * Evaluated once on first use of the object; null when the class cannot be found.
     */
    private val serviceClass: Class<*>? = try {
        Class.forName("ly.img.android.pesdk.backend.operator.headless.RenderService")
    } catch (_: ClassNotFoundException) {
        null
    }

    @JvmStatic
    fun startRenderService(
        context: Context,
        stateHandler: StateHandler,
        broadcastAction: String?,
        broadcastPermission: String?,
    ) {
        if (serviceClass == null) return
        val intent = Intent(context, serviceClass)
        intent.putExtra("STATE_HANDLER_ID", stateHandler.id)
        intent.putExtra("BROADCAST_ACTION", broadcastAction)
        intent.putExtra("BROADCAST_PERMISSION", broadcastPermission)
        ContextCompat.startForegroundService(context, intent)
    }
}
