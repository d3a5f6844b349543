package ly.img.android.pesdk.backend.operator.rox;

/**
 * Routes editor events to the RoxLoadOperation: each change of the loaded image or of the video's time marks it for a new render.
 */
public class $RoxLoadOperation_EventAccessor extends OperationEventAccessor {
    public $RoxLoadOperation_EventAccessor() {
        super("LoadState.SOURCE_INFO", "VideoState.PRESENTATION_TIME");
    }
}
