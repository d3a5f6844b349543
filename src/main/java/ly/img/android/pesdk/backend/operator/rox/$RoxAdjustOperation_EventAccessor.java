package ly.img.android.pesdk.backend.operator.rox;

/**
 * Routes editor events to the RoxAdjustOperation: each change of the colour adjustments marks it for a new render.
 */
public class $RoxAdjustOperation_EventAccessor extends OperationEventAccessor {
    public $RoxAdjustOperation_EventAccessor() {
        super("ColorAdjustmentSettings.PREVIEW_DIRTY");
    }
}
