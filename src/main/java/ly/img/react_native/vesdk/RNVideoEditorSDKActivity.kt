/*
 * Editor activity that lets the React Native module's optional export closure inspect the state
 * handler before the standard export preparation runs.
 */
package ly.img.react_native.vesdk

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.VideoEditorActivity

class RNVideoEditorSDKActivity : VideoEditorActivity() {

    override fun onBeforeExport(stateHandler: StateHandler) {
        // Invoke the editorWillExport closure before the default handling.
        RNVideoEditorSDKModule.editorWillExportClosure?.invoke(stateHandler)

        // A null closure is skipped. When the closure returns normally, the superclass handling
        // always follows.
        super.onBeforeExport(stateHandler)
    }
}
