package ly.img.android.pesdk.backend.operator.rox;

/**
 * Routes editor events to the RoxClarityOperation: each change of the clarity marks it for a new render.
 */
public class $RoxClarityOperation_EventAccessor extends OperationEventAccessor {
    public $RoxClarityOperation_EventAccessor() {
        super("ColorAdjustmentSettings.CLARITY");
    }
}
