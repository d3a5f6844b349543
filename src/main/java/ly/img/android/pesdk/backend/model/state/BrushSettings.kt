/*
 * Holds the brush tool state: size, hardness, an optional color and the Painting that holds the
 * drawn strokes. Once a state handler is attached, a BrushLayer is attached that uses that handler
 * and these settings. hasChanges reports whether any stroke chunk exists, reading the count under
 * the chunk list's lock. The color falls back to a shared, changeable DEFAULT_COLOR until one is
 * set.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import brush.BrushState
import paint.Painting
import config.ConfigOption
import ly.img.android.pesdk.backend.layer.BrushLayer
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class BrushSettings : AbsLayerSettings {
    constructor() : super() {
        painting = Painting()
    }

    protected constructor(parcel: Parcel) : super(parcel)

    var brushSize: Float by PropertyBuilder(
        0.05f,
        Float::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf("BrushSettings.SIZE"),
        null, null, null, null, null
    )

    var brushHardness: Float by PropertyBuilder(
        0.5f,
        Float::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf("BrushSettings.HARDNESS"),
        null, null, null, null, null
    )

    /**
     * Null means no color was chosen. hasBrushColor uses this to tell the fallback from a chosen
     * color.
     */
    private var brushColorValue: Int? by PropertyBuilder(
        null,
        Int::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf("BrushSettings.COLOR"),
        null, null, null, null, null
    )

    var painting: Painting by PropertyBuilder(
        Painting(),
        Painting::class.java,
        RevertStrategy.REVERTIBLE_INTERFACE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
        /**
         * The setter is private, so outside code changes strokes only through the Painting object
         * itself.
         */
        private set

    /**
     * While no color is set, this reads as DEFAULT_COLOR, but hasBrushColor stays false.
     */
    var brushColor: Int
        get() = brushColorValue ?: DEFAULT_COLOR
        set(color) {
            // Any value, even one equal to DEFAULT_COLOR, makes hasBrushColor true.
            brushColorValue = color
        }


    open fun hasBrushColor() = brushColorValue != null

    override fun reset() {
        super.reset()
        if (isAllowed) {
            brushSize = 0.05f
            brushHardness = 0.5f
            brushColorValue = null
            // The same Painting is cleared in place, so existing references to it stay valid.
            painting.clear()
        }
    }

    override fun createLayer(): Layer {
        // The !! throws if this is called before a state handler is attached.
        return BrushLayer(getStateHandler()!!, this)
    }

    fun isInteractive(): Boolean {
        return true
    }

    /**
     * This is final, so subclasses cannot widen it, and it is true only when the BRUSH option is
     * supported.
     */
    final override val isAllowed: Boolean
        get() = supports(ConfigOption.BRUSH)

    override fun hasChanges(): Boolean {
        val paintChunks = painting.paintChunks
        // The chunk list stays locked while its size is read.
        paintChunks.lock()
        try {
            // A size above 0 means at least one chunk. finally releases the lock even if reading
            // the size throws.
            return paintChunks.size > 0
        } finally {
            paintChunks.unlock()
        }
    }

    val brushState: BrushState
        get() = BrushState(brushSize, brushHardness, brushColor)

    override val toolId: String
        get() = "imgly_tool_brush"

    fun getToolVersion(): Int {
        return 2
    }

    fun getAspectRatio(): Float {
        return 1.0f
    }

    override fun onStateHandlerAttached(stateHandler: StateHandler) {
        super.onStateHandlerAttached(stateHandler)
        // attachLayer runs after the superclass has handled the attach, so the handler that
        // createLayer needs is set.
        attachLayer()
    }

    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BrushSettings> = object : Parcelable.Creator<BrushSettings> {
            override fun createFromParcel(source: Parcel) = BrushSettings(source)

            override fun newArray(size: Int) = arrayOfNulls<BrushSettings?>(size)
        }

        @JvmField
        var DEFAULT_COLOR: Int = Color.WHITE
    }
}
