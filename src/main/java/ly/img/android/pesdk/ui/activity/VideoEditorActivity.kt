package ly.img.android.pesdk.ui.activity

/**
 * The editor of a video settings list; EditorBuilder starts it for a video list.
 */
open class VideoEditorActivity : EditorActivity()
