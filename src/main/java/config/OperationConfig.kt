package config

/**
 * The operations of the editor's render chains, in order, by class name; a name that is not in
 * the build is left out when the chain is made.
 */
object OperationConfig {
  /** The loaded image, each adjustment, then the step that shows or saves the result. */
  @JvmField
  val roxOperations = arrayOf(
    "ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation",
    "ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation",
    "ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation",
    "ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation",
    "ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation",
    "ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation",
    "ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation"
  )
}
