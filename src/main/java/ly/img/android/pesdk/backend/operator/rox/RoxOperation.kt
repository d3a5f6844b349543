/*
 * Links rendering steps into a preview chain and an export chain, where each step gets its input
 * by asking its predecessor in the matching chain to render. Setting nextOperation or
 * nextExportOperation also sets the successor's back link, and render, requestSourceAnswer,
 * canCache, necessaryMemory and isDirtyFor walk those back links. On its first render, and again
 * after a release, an operation runs its SetupInit blocks and then setup. After that, each render
 * either calls doOperation into a fresh RenderCache or copies the stored preview cache.
 * flagAsDirty marks the step for recomputation and tells the owner through the callback.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.util.Log
import kotlin.reflect.KProperty
import ly.img.android.opengl.canvas.GlResource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.AppContext
import textures.RenderTarget
import app.state.StateHandlerAware
import yj.RenderCache
import render.RenderRequest
import yj.RenderResult
import yj.SourceAnswer
import yj.SourceRequest
import yj.TextureRequestPool
import kotlin.math.max

/**
 * This is the base class for all Rendering operation
 */
abstract class RoxOperation : GlResource(), StateHandlerAware {

    // Data Feeding by the Operator
    override lateinit var stateHandler: StateHandler
    /**
     * Hands this operation and the handler to the StateHandlerAware injector; subclasses may
     * override this to add their own binding.
     */
    open fun bindStateHandler(stateHandler: StateHandler) {
        StateHandlerAware.StateHandlerInjector.injectStateHandler(this, stateHandler)
    }

    /**
     * The density of the current device. This is generally 0.75 for low density (ldpi),
     * 1.0 (mdpi),1.5 (hdpi), 2.0 (xhdpi), 3.0 (xxhdpi), and so on.
     */
    protected val uiDensity: Float = AppContext.getResources().displayMetrics.density

    /**
     * This will be set by the [Renderer] and will guide the operation how to handle its inputs.
     */
    var isHeadlessRendered: Boolean = false
    private val sourceTextureId: Int = -1

    // internal operation chain
    var nextOperation: RoxOperation? = null
        set(value) {
            // Points the new successor's back link at this operation, so the successor pulls its
            // source from here; assigning null clears only the forward link.
            field = value
            value?.let { next -> next.prevOperation = this }
        }
    var nextExportOperation: RoxOperation? = null
        set(value) {
            // Same as nextOperation, but for the export chain's back link.
            field = value
            value?.let { next -> next.prevExportOperation = this }
        }
    private var prevOperation: RoxOperation? = null
    private var prevExportOperation: RoxOperation? = null
    /**
     * Caching needs both this operation's own flag and a predecessor that can cache. So the first
     * operation of a chain never caches, and one setCanCache(false) turns off caching for every
     * later operation as well.
     */
    protected val canCache: Boolean get() = _canCache && prevOperation?.canCache == true
    private var _canCache = true
    /**
     * Walks from this operation back to the chain start and keeps the largest factor, so factors
     * 1.0, 2.5 and 1.5 give 2.5, not their sum.
     */
    protected val necessaryMemory: Float get() {
        var operation: RoxOperation? = this
        var result = 0f
        do {
            result = max(result, operation!!.estimatedMemoryConsumptionFactor)
            operation = operation.prevOperation
        } while (operation != null)
        return result
    }

    /**
     * Returns whether there is a previous operation in the preview chain (forExport == false)
     * or in the export chain (forExport == true).
     */
    protected fun hasPrevOperation(forExport: Boolean): Boolean {
        // && binds tighter than ||, so this reads as (preview and prevOperation set) or (export
        // and prevExportOperation set).
        return !forExport && prevOperation != null || forExport && prevExportOperation != null
    }

    /**
     * This will be called every time the [RoxOperation] gets requested to
     * render and [isDirtyFor] reports it as dirty for the request.
     */
    protected abstract fun doOperation(requested: RenderRequest, result: RenderResult)

    /**
     * Returns if the [RoxOperation] is marked as dirty.
     */
    protected var isDirty = true

    /**
     * Returns true until the first render after creation or after a release.
     * The setup blocks and [setup] are run on that render.
     */
    protected var needSetup = true
        private set(value) {
            field = value
        }

    /**
     * This is the result cache of the last [doOperation]
     */
    protected var cache: RenderCache = RenderCache.obtain()

    /**
     * This is the request of the result cache of the last [doOperation]
     */
    protected var cachedRequest: TextureRequestPool = TextureRequestPool.obtain()

    /**
     * Returns the estimated memory consumption factor of the operation.
     * It is used by [necessaryMemory].
     */
    protected abstract val estimatedMemoryConsumptionFactor: Float

    /**
     * Returns true if the [RoxOperation] is dirty for the given request, so the cached
     * result can not be used and a new one is computed.
     */
    protected open fun isDirtyFor(requested: RenderRequest): Boolean {
        // The cache is reused only if every condition holds: caching allowed, not flagged dirty, a
        // preview request, a non-empty cache, a request equal to the cached one, and a predecessor
        // not dirty for it. Any export request therefore returns true, and through the recursion a
        // dirty step anywhere upstream makes every later step dirty.
        return !(canCache && !isDirty &&
                requested.isPreviewMode() && !cache.isEmpty() && cachedRequest == requested &&
                prevOperation?.isDirtyFor(requested) != true)
    }

    /**
     * Called by the [Renderer] when it gets released.
     */
    open fun onOperatorReleased() {}

    override fun onRelease() {
        // Makes the next render rerun the setup blocks and setup, and recompute instead of reusing
        // the cache.
        needSetup = true
        isDirty = true
    }

    /**
     * Mark this [RoxOperation] as dirty, so it will be rendered again.
     */
    open fun flagAsDirty() {
        isDirty = true
        // The callback is set by the owner; without one, only the local flag changes.
        callback?.onOperationDirty(this)
    }

    protected fun setCanCache(canCache: Boolean) {
        _canCache = canCache
    }

    /**
     * Returns the last [RoxOperation] of this operation chain.
     */
    fun last(): RoxOperation {
        var sharedOperation = this
        do {
            // Follows nextOperation until it is null and returns that operation, so the links must
            // not form a cycle.
            sharedOperation = sharedOperation.nextOperation ?: return sharedOperation
        } while (true)
    }

    /**
     * Returns the last [RoxOperation] of the export chain.
     */
    fun lastAtExport(): RoxOperation {
        var sharedOperation = this
        do {
            sharedOperation = sharedOperation.nextExportOperation ?: return sharedOperation
        } while (true)
    }

    /**
     * Each SetupInit adds itself here during construction, in declaration order, and render
     * initializes them in that order before setup.
     */
    private val setupBlocks = mutableListOf<SetupInit<*>>()

    /**
     * Property delegate whose value is built by initializer during the setup phase of render
     * rather than at construction. Until initialize runs, value holds the UninitializedValue
     * marker.
     */
    protected inner class SetupInit<T : Any>(private var initializer: () -> T) {
        private var value: Any? = UninitializedValue

        init {
            setupBlocks += this
        }

        fun getValue(): T {
            return value as T
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return getValue()
        }

        fun initialize() {
            // Runs again after every release, so the value is rebuilt rather than kept.
            value = initializer()
        }

        override fun toString(): String {
            val value = getValue()
            return value.toString()
        }
    }

    object UninitializedValue

    /**
     * This method sets up any form of Gl-Programs for the child.
     * It is called before the first render and again after the gl context was released.
     *
     * Use this to init buffers, programs and other data which do not change by parameter.
     */
    protected abstract fun setup()

    /**
     * Renders the previous operation of the chain that matches the request.
     *
     * @param requestI the request
     * @return the answer of the request
     */
    protected open fun requestSourceAnswer(requestI: SourceRequest): SourceAnswer {

        // Preview requests go to the preview predecessor and all others to the export predecessor.
        val requested = requestI.toRenderRequest()
        val result = if (requested.isPreviewMode()) {
            prevOperation
        } else {
            prevExportOperation
        }?.render(requested)

        // If the chosen predecessor is missing, an error is logged and the preview predecessor is
        // rendered instead. The !! throws if that one is null too.
        return result?.toSourceAnswer() ?: run {
            Log.e("Error", "Missing previous operation for \"${this::class.java.simpleName}\", please specify a start operation e.g. a loader or a content generator")
            prevOperation!!.render(requested).toSourceAnswer()
        }
    }

    /**
     * Returns the [Bitmap] for the given [SourceRequest].
     */
    open fun requestSourceAsBitmap(requestI: SourceRequest): Bitmap {
        val result = requestSourceAnswer(requestI)
        val resultBitmap = result.toBitmap()
        // The answer is recycled once the bitmap is taken from it, so only the returned Bitmap
        // outlives this call.
        result.recycle()
        return resultBitmap
    }

    /**
     * Returns the child texture for the given [SourceRequest].
     */
    open fun requestSourceAsTexture(requestI: SourceRequest): RenderTarget {

        val result = requestSourceAnswer(requestI)
        val resultTexture = result.toTexture()
        result.recycle()
        return resultTexture
    }

    /**
     * Returns the child texture for the given [SourceRequest] or null if the request is not finished yet.
     */
    open fun requestSourceAsTextureIfDone(requestI: SourceRequest): RenderTarget? {
        val result = requestSourceAnswer(requestI)

        // An unfinished answer yields null, but it is still recycled.
        val resultTexture = if (result.isDone()) {
            result.toTexture()
        } else {
            null
        }
        result.recycle()
        return resultTexture
    }

    /**
     * Returns the child texture for the given [SourceRequest] or null if the answer has no source.
     */
    open fun requestSourceAsTextureOrNull(requestI: SourceRequest): RenderTarget? {
        val result = requestSourceAnswer(requestI)
        // Kind None means there is no source; any other kind is converted to a texture.
        val resultTexture = if (result.getKind() != SourceAnswer.Kind.None) {
            result.toTexture()
        } else {
            null
        }
        result.recycle()
        return resultTexture
    }

    /**
     * Runs the setup if needed and renders this operation, or returns a copy of the cache
     * if this operation is not dirty for the request.
     *
     * @param requested the request of this render call
     * @return the result
     */
    protected open fun render(requested: RenderRequest): RenderResult {
        // Setup blocks run before setup, so setup can read the delegated values.
        if (needSetup) {
            needSetup = false
            setupBlocks.forEach {
                it.initialize()
            }
            setup()
        }

        // Each call obtains a fresh result that the caller owns and must recycle, as
        // render(forPreview) does.
        val nextResult = RenderCache.obtain()

        if (isDirtyFor(requested)) {
            // Cleared before doOperation, so a flagAsDirty raised during doOperation keeps the
            // operation dirty for the next render.
            isDirty = false
            doOperation(requested, nextResult)
            // Only preview results are stored, which matches isDirtyFor never reusing the cache
            // for export requests.
            if (canCache && requested.isPreviewMode()) {
                cache.copyFrom(nextResult)
                cachedRequest.set(requested)
            }
        } else {
            // A copy is returned, so the caller can recycle it without emptying the cache.
            nextResult.copyFrom(cache)
        }

        return nextResult
    }

    /**
     * Trigger the complete operation chain.
     *
     * Either start the Flow as a Preview (forPreview == true) or as an Export stream.
     *
     * @param forPreview Set to true to render the preview chain, false to render the export chain
     */
    fun render(forPreview: Boolean) {
        // Rendering always starts from the chain's last operation, which pulls its sources
        // backwards. For A→B→C, A.render(true) calls C.render(true), which has no successor and
        // renders with a fresh request.
        if ((if (forPreview) nextOperation else nextExportOperation) != null) {
            if (forPreview) {
                last().render(true)
            } else {
                lastAtExport().render(false)
            }
        } else {
            val requested = TextureRequestPool.obtain()
            requested.setPreviewMode(forPreview)
            // The result is not returned, so both the result and the request are recycled at once.
            render(requested).recycle()
            requested.recycle()
        }
    }

    override fun toString(): String {
        return "RoxOperation{id=${javaClass.name}}"
    }

    interface OperationCallback {
        fun onOperationDirty(operation: RoxOperation)
    }

    private var callback: OperationCallback? = null

    fun setCallback(callback: OperationCallback) {
        this.callback = callback
    }

    /**
     * Request the child texture with the given parameter.
     */
    fun requestSourceAsTexture(dependOn: RenderRequest, block: SourceRequest.() -> Unit): RenderTarget {
        // The request starts as a copy of dependOn, the block then adjusts it, and it is recycled
        // once the texture is obtained.
        val request = TextureRequestPool.obtain(dependOn)
        request.block()
        val texture = requestSourceAsTexture(request)
        request.recycle()
        return texture
    }

    /**
     * If this operation has prev operations return the result of this otherwise return null
     */
    protected fun sourceTextureAsRequestedOrNull(dependOn: RenderRequest): RenderTarget? {
        // An export request checks the export predecessor and a preview request the preview one;
        // without a predecessor, null is returned and no request is obtained.
        return if (hasPrevOperation(!dependOn.isPreviewMode())) {
            val request = TextureRequestPool.obtain(dependOn)
            val exportTexture = requestSourceAsTextureOrNull(request)
            request.recycle()
            return exportTexture
        } else {
            null
        }
    }

    /**
     * Request the child texture with the similar parameter.
     */
    fun sourceTextureAsRequested(dependOn: RenderRequest): RenderTarget {
        val request = TextureRequestPool.obtain(dependOn)
        val texture = requestSourceAsTexture(request)
        request.recycle()
        return texture
    }
}
