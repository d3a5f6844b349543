package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet

/**
 * A view that shows a preview and passes its position and size on screen to the [showState].
 */
class EditorPreview(context: Context, attrs: AttributeSet?) : EditorView(context, attrs) {

    fun pausePreview() {
        showState.pause()
    }

    fun resumePreview() {
        showState.resume()
    }

    fun stopPreview() {
        showState.stop()
    }


    /**
     * Screen position goes to showState only on a size change; a move without resizing sends
     * nothing.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // set x y in view
        val location = IntArray(2)
        getLocationOnScreen(location)
        showState.setViewport(location[0], location[1], w, h)
        showState.update()
    }
}
