/*
 * Adapts a three-argument lambda to EditorSaveState.ExportCallback, forwarding each onExported
 * call unchanged so exportWith can accept a plain function.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class StateCallbackAdapter internal constructor(
        private val callback: (StateHandler, Uri?, Uri?) -> Unit
) : EditorSaveState.ExportCallback {

    override fun onExported(stateHandler: StateHandler, sourceUri: Uri?, exportUri: Uri?) {
        callback.invoke(stateHandler, sourceUri, exportUri)
    }
}
