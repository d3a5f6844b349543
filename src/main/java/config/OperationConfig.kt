package config

/**
 * The operations of the editor's render chains, in order, by class name.
 */
object OperationConfig {
  /** The preview chain: the loaded image, then each adjustment. */
  @JvmField
  val roxOperations = arrayOf(
    "ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation",
    "ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation",
    "ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation",
    "ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation",
    "ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation",
    "ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation"
  )
}
