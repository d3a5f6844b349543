package ly.img.react_native.vesdk

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The bridge module of the video editor: the host sets [editorWillExportClosure] to act on the
 * editor's state before an export starts.
 */
object RNVideoEditorSDKModule {
  /** Called by RNVideoEditorSDKActivity before the export, with the editor's StateHandler. */
  @JvmStatic
  var editorWillExportClosure: ((StateHandler) -> Unit)? = null
}
