package ly.img.android.pesdk.backend.operator.rox;

/**
 * Routes editor events to the RoxFocusOperation: each change of the focus marks it for a new render.
 */
public class $RoxFocusOperation_EventAccessor extends OperationEventAccessor {
    public $RoxFocusOperation_EventAccessor() {
        super("FocusSettings.MODE", "FocusSettings.POSITION", "FocusSettings.GRADIENT_RADIUS",
                "FocusSettings.INTENSITY");
    }
}
