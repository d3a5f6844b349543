/*
 * Builds and owns the preview and export chains, keeping one RoxOperation instance per class, so a
 * class listed in both chains is shared between them. Each new operation gets the state handler,
 * this renderer as its dirty callback and the headless flag, and is registered as a state
 * listener. render starts the head of the chosen chain, dirty notices go to the OperationListener,
 * and onRelease frees GL contexts on the GL thread and unregisters all operations.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.canvas.GlResource
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Renderer class for Rox Operators
 */
class Renderer
/**
 * @param stateHandler the [StateHandler] bound to all operations.
 * @param headlessRendered passed on to every created operation.
 */
(private val stateHandler: StateHandler, private val headlessRendered: Boolean) : GlResource(), RoxOperation.OperationCallback {
    // Keys are classes, so a class listed twice or in both chains maps to one instance, and that
    // instance gets both its nextOperation and its nextExportOperation set.
    private val operationsByClass = mutableMapOf<Class<out RoxOperation>, RoxOperation>()
    private var renderChain: RoxOperation? = null
    private var exportChain: RoxOperation? = null

    /**
     * Sets the operation Chain.
     */
    fun setOperations(vararg operationClasses: Class<out RoxOperation>) {
        setChain(operationClasses, false)
    }

    /**
     * Sets the operation export chain
     */
    fun setExportOperations(vararg operationClasses: Class<out RoxOperation>) {
        setChain(operationClasses, true)
    }

    // Resets the head of the chosen chain, then appends each class in the given order.
    private fun setChain(operationClasses: Array<out Class<out RoxOperation>>, forExport: Boolean) {
        if (forExport) {
            exportChain = null
        } else {
            renderChain = null
        }
        operationClasses.forEach { operationClass ->
            val operation = getOrCreateOperation(operationClass)
            if (forExport) {
                operation.nextExportOperation = null
            } else {
                operation.nextOperation = null
            }
            appendOperation(operation, forExport)
        }
    }

    private fun appendOperation(operation: RoxOperation, forExport: Boolean) {
        // The first appended operation becomes the head; each later one is linked after the
        // current last operation, found by walking from the head.
        if (forExport) {
            exportChain = exportChain?.also {
                it.lastAtExport().nextExportOperation = operation
            } ?: operation
        } else {
            renderChain = renderChain?.also {
                it.last().nextOperation = operation
            } ?: operation
        }
    }

    private fun getOrCreateOperation(operationClass: Class<out RoxOperation>): RoxOperation {
        return operationsByClass.getOrPut(operationClass) {
            // newInstance needs an accessible no-argument constructor and throws otherwise; the
            // instance is configured before it is stored in the map.
            operationClass.newInstance().also {
                it.bindStateHandler(stateHandler)
                it.setCallback(this)
                it.isHeadlessRendered = headlessRendered
                stateHandler.register(it)
            }
        }
    }

    /**
     * Renders the preview chain or the export chain.
     *
     * @param forPreview Set to true to render the preview chain, false to render the export chain
     */
    fun render(forPreview: Boolean) {
        val operation = if (forPreview) renderChain else exportChain
        // Throws when the requested chain was never set.
        operation?.render(forPreview) ?: throw RuntimeException("Operator can't render, because it has no Operations")
    }

    /**
     * Registers all [RoxOperation]s at the [StateHandler] again.
     */
    override fun onRebound() {
        super.onRebound()
        operationsByClass.forEach { (_, operation) ->
            stateHandler.register(operation)
        }
    }

    override fun onRelease() {
        // GL objects must be released on the GL thread. Off that thread, the release is posted
        // there, and if getGlThread returns null nothing is released.
        if (Thread.currentThread() is GlThread) {
            releaseAllGlContexts(this)
        } else {
            ThreadUtils.getGlThread()?.post {
                releaseAllGlContexts(this)
            }
        }

        // Listeners are unregistered right away, even when the GL release has only been posted for
        // later.
        operationsByClass.forEach { (_, operation) ->
            operation.onOperatorReleased()
            stateHandler.unregister(operation)
        }
    }

    private fun releaseAllGlContexts(renderer: Renderer) {
        renderer.operationsByClass.forEach { (_, operation) ->
            operation.releaseGlContext()
        }
    }

    // Any operation flagged dirty in either chain triggers one onChanged call, which does not name
    // the operation.
    override fun onOperationDirty(operation: RoxOperation) {
        listener?.onChanged()
    }

    private var listener: OperationListener? = null
    fun setListener(listener: OperationListener?) {
        this.listener = listener
    }

    interface OperationListener {
        fun onChanged()
    }
}
