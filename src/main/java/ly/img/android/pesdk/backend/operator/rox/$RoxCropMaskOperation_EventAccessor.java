package ly.img.android.pesdk.backend.operator.rox;

/**
 * Routes editor events to the RoxCropMaskOperation: each change of the crop and its mask marks it for a new render.
 */
public class $RoxCropMaskOperation_EventAccessor extends OperationEventAccessor {
    public $RoxCropMaskOperation_EventAccessor() {
        super("TransformSettings.ASPECT", "TransformSettings.CROP_RECT",
                "TransformSettings.CROP_RECT_TRANSLATE");
    }
}
