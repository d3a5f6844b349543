package ly.img.android.pesdk.backend.operator.rox;

/**
 * Routes editor events to the RoxSharpnessOperation: each change of the sharpness marks it for a new render.
 */
public class $RoxSharpnessOperation_EventAccessor extends OperationEventAccessor {
    public $RoxSharpnessOperation_EventAccessor() {
        super("ColorAdjustmentSettings.SHARPNESS");
    }
}
