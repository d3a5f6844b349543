/*
 * Manages one export of the edited media: saveTo picks the destination URI from SaveSettings, and
 * startExport runs the render. If an editor view is attached, startExport hands the render to that
 * view. Otherwise it renders headlessly on the GL thread, repeating until the exporting flag is
 * cleared. finishExport clears that flag, posts the stored callback to the idle thread, scans
 * gallery results and publishes EXPORT_DONE. getExportFormat resolves and caches the output
 * format, which saveTo and reset clear first, so saveTo should run before startExport for
 * exportUri to be set.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.content.Context
import android.net.Uri
import config.ConfigType
import config.OperationConfig
import app.export.OutputFormat
import app.export.SourceType
import java.io.File
import java.io.IOException
import ly.img.android.opengl.canvas.GlResource
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.Renderer
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.utils.ClassUtils
import ly.img.android.pesdk.utils.FileUtils
import ly.img.android.pesdk.utils.Log2
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * State that holds the export status and contains methods for exporting,
 * without any UI, to an image or video file.
 */
class EditorSaveState : ImglyState() {


    /**
     * The headless render loop on the GL thread reads this flag while startExport and finishExport
     * write it, so it is volatile to make each write visible to the loop's next check.
     */
    @Volatile
    private var exporting: Boolean = false

    /**
     * Set by saveTo and cleared by reset; passed as the export result to the callback, and may
     * still be null when it is delivered.
     */
    var exportUri: Uri? = null

    var imageSaver: AbstractRoxSaver? = null

    /**
     * Stored only on the editor-view path, then cleared after its single delivery in finishExport.
     */
    private var callback: ExportCallback? = null
    /**
     * Cache for getExportFormat; null means the format is resolved again on the next call.
     */
    private var format: OutputFormat? = null

    // region - Configuration Access
    /**
     * Returns the RoxOperation classes used for rendering the export.
     */
    fun getOperationClasses(): Array<Class<out RoxOperation>> {
        // Loads the classes listed in OperationConfig.roxOperations as RoxOperation types, for the
        // headless renderer's export operations.
        return ClassUtils.recursiveClassArrayLoad(OperationConfig.roxOperations, RoxOperation::class.java)
    }

    /**
     * Checks if any state has been modified
     *
     * @param onlyAdjustments if true, the trim settings are not checked
     */
    fun hasModifiedSettings(onlyAdjustments: Boolean): Boolean {
        // Each check is combined with a non-short-circuit `or`, so every lookup runs, and the
        // result is true if any one of them is true.
        var checkState = hasStateByName("ly.img.android.pesdk.backend.model.state.TransformSettings") //TransformSettings

        checkState = checkState or hasStateByName("ly.img.android.pesdk.backend.model.state.FilterSettings") //FilterSettings
        checkState = checkState or hasStateByName("ly.img.android.pesdk.backend.model.state.FocusSettings") //FocusSettings
        checkState = checkState or hasStateByName("ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings")
        checkState = checkState or hasStateByName("ly.img.android.pesdk.backend.model.state.AudioOverlaySettings") // AudioOverlaySettings
        checkState = checkState or hasStateByName("ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings") // BackgroundRemovalSettings

        // Video composition is only counted for the VESDK config type.
        if (getConfigType() == ConfigType.VESDK) {
            checkState = checkState or hasStateByName("ly.img.android.pesdk.backend.model.state.VideoCompositionSettings")
        }
        // With onlyAdjustments set to true, a trim alone does not count as a modification.
        if (!onlyAdjustments) {
            checkState = checkState or hasStateByName("ly.img.android.pesdk.backend.model.state.TrimSettings")
        }

        // Layers are checked in every case, regardless of config type or flag.
        return checkState or hasState(LayerListSettings::class.java)
    }

    // endregion

    // region - Export states


    /**
     * Whether an export is currently running.
     */
    val isExporting: Boolean
        get() = exporting

    /**
     * Captures the source, result and handler now, so the idle task delivers the values from the
     * moment of completion. On the headless path callback is null, so only the flag, scan and
     * event apply here.
     */
    fun finishExport() {
        if (callback != null) {
            val loadState = getStateModel(LoadSettings::class.java)
            val source = loadState.source
            val result = exportUri
            val finalStateHandler = this.getStateHandler()

            ThreadUtils.postIdle(object : ThreadUtils.IdleTask() {
                override fun run() {
                    callback?.onExported(finalStateHandler, source, result)
                    // Cleared after the call, so a later finishExport without a new startExport
                    // does not notify again.
                    callback = null
                }
            })
        }
        // On the headless path, this ends the do/while render loop in startExport.
        exporting = false

        // Only gallery destinations with a URI are scanned; TEMP and USER_URI results are not.
        if (getState(SaveSettings::class).sourceType == SourceType.GALLERY_URI && exportUri != null) {
            FileUtils.scanFile(exportUri!!)
        }

        markChanged("EditorSaveState.EXPORT_DONE")
    }


    /**
     * Sets the export uri based on the [SourceType] of the [SaveSettings].
     *
     * <br></br>For [SourceType.TEMP]: A temporary file with the extension of the export format.
     * <br></br>
     *
     * <br></br>For [SourceType.USER_URI]: The user's export uri.
     * <br></br>
     *
     * <br></br>FOR [SourceType.GALLERY_URI]: A uri for this image in the gallery.
     * <br></br>
     *
     * @param onSuccess is called if an export uri was set.
     * @param onError is called if no gallery uri could be created.
     */
    fun saveTo(
            activity: Activity,
            onError: () -> Unit,
            onSuccess: () -> Unit
    ) {
        // Clears any earlier URI and cached format, so the extension below reflects the current
        // SaveSettings.
        reset()
        val saveSettings = getState(SaveSettings::class)
        when (saveSettings.sourceType) {
            SourceType.TEMP -> {
                // Uses the resolved format, so with AUTO and a PNG source the temp file gets the
                // PNG format's extension.
                val extension = getExportFormat().getExtension()
                try {
                    exportUri = Uri.fromFile(File.createTempFile("imgly_", extension))
                    onSuccess()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                    onError()
                }

            }
            SourceType.GALLERY_URI -> {
                // The URI arrives through the closure; a null URI leads to onError. The directory
                // defaults to "", and the name is built by the generator from fileName or the
                // current time in milliseconds.
                FileUtils.createGalleryUri(
                        activity,
                        getExportFormat(),
                        saveSettings.directory ?: "",
                        SaveSettings.fileNameGenerator()(saveSettings.fileName ?: System.currentTimeMillis().toString()),
                        {
                            exportUri = it
                            if (exportUri == null) onError() else onSuccess()
                        }
                )
            }
            SourceType.USER_URI -> {
                // userUri is not checked, so onSuccess runs even when it is null.
                exportUri = saveSettings.userUri

                onSuccess()
            }
            else -> {
            }
        }
    }

    fun reset() {
        exportUri = null
        format = null
    }

    /**
     * Starts the export. This method will set [isExporting] to `true` and publish this to all operations.
     * Without an editor view, the export is rendered on the GL thread.
     */
    fun startExport(
            contextInstance: Context?,
            callback: ExportCallback,
            progressListener: ProgressState.ProgressListener?) {
        // The flag is set before the change is published, so observers of EXPORT_START see
        // isExporting as true.
        this.exporting = true
        markChanged("EditorSaveState.EXPORT_START")

        val editorShowState = getStateModel(EditorShowState::class.java)
        val editorView = editorShowState.getEditorView()

        // The view performs the render, and finishExport later delivers the stored callback.
        if (editorView != null) {
            this.callback = callback
            if (progressListener != null)
                getStateModel(ProgressState::class.java).setProgressListener(progressListener)
            editorView.requestExport()
        } else {
            // The callback is not stored on this path, so finishExport skips it; it is posted
            // after the render loop instead.
            this.callback = null
            ThreadUtils.ensureIdle()
            GlResource.runOnGlThread(Runnable {
                // Reuses the existing handler, or builds a new one from the owning SettingsList
                // when none is attached.
                var handler = this.getStateHandler()
                if (handler == null) {
                    handler = StateHandler(contextInstance, getOwner() as SettingsList)
                }

                handler[LoadState::class].load()

                // Headless rendering uses a fixed viewport of 1000 by 1000.
                handler[EditorShowState::class].setViewport(0, 0, 1000, 1000)

                val renderer = Renderer(handler, headlessRendered = true)
                renderer.setExportOperations(*getOperationClasses())

                if (progressListener != null)
                    handler[ProgressState::class].setProgressListener(progressListener)

                val progressState = handler[ProgressState::class]
                progressState.show()

                Log2.debug("Renderer", "start rendering")
                // The do/while renders at least one frame, then keeps rendering until exporting is
                // cleared, for example by finishExport.
                do {
                    Log2.debug("Renderer", "render frame")
                    renderer.render(false)
                    Log2.debug("Renderer", "after render frame")
                } while (isExporting)
                Log2.debug("Renderer", "render done")

                val loadState = handler[LoadSettings::class]
                val source = loadState.source
                val result = exportUri
                // The result is delivered on the idle thread, as on the view path; exportUri is
                // read after the loop ends.
                ThreadUtils.postIdle(object : ThreadUtils.IdleTask() {
                    override fun run() {
                        callback.onExported(handler, source, result)
                    }
                })
            })
        }

    }

    /**
     * Starts the export, see [startExport], and passes the result to the given function.
     */
    fun exportWith(
            contextInstance: Context?,
            callback: (StateHandler, Uri?, Uri?) -> Unit) {
        // Wraps the lambda in StateCallbackAdapter and passes no progress listener.
        startExport(contextInstance, StateCallbackAdapter(callback), null)
    }


    // endregion

    /**
     * The result [OutputFormat] of the export.<br/>
     * [OutputFormat.AUTO] is resolved from the loaded source.
     */
    @JvmName("getExportFormat")
    fun getExportFormat(): OutputFormat {
        // A cached format takes priority over SaveSettings, until reset clears it.
        var outputFormat: OutputFormat = format ?: getState(SaveSettings::class).outputFormat
        if (outputFormat == OutputFormat.AUTO) {
            val loadState = this.getStateModel(LoadState::class.java)
            // Any source that is not an image resolves to MP4.
            if (loadState.sourceType != LoadState.SourceType.IMAGE) {
                outputFormat = OutputFormat.VIDEO_MP4
            } else {
                val imageDescriptor = loadState.imageSource
                val imageFormat = imageDescriptor?.imageFormat
                        ?: ImageFileFormat.UNSUPPORTED
                // For example, a GIF or PNG source gives PNG, while JPEG, unsupported or missing
                // formats give JPEG.
                outputFormat = when (imageFormat) {
                    ImageFileFormat.GIF,
                    ImageFileFormat.PNG -> OutputFormat.IMAGE_PNG
                    ImageFileFormat.JPEG -> OutputFormat.IMAGE_JPEG
                    else -> OutputFormat.IMAGE_JPEG
                }
            }
            val editorShowState = getState(EditorShowState::class)
            // Preview-only mode forces PNG, but only when the setting was AUTO.
            if (editorShowState.isPreviewOnly)
                outputFormat = OutputFormat.IMAGE_PNG
        }
        // Cached, so later calls return this value without resolving again.
        format = outputFormat
        return outputFormat
    }

    interface ExportCallback {
        fun onExported(stateHandler: StateHandler, sourceUri: Uri?, exportUri: Uri?)
    }
}
