/*
 * Shows a two-level video library: a list of categories taken from the video library config, and a
 * grid showing the clips of the chosen category. Tapping a clip loads its source in a
 * ThreadUtils.Task, adds it to the video composition and closes the menu through the accept
 * action. The add-clip item instead launches an external picker, whose results are filtered to
 * video URIs and added on the UI thread. The chosen category index lives in UiStateVideoLibrary,
 * so it survives re-attaching. The panel listens to the category list from attach until detach to
 * refresh the highlighted category.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyActivityLauncher
import ly.img.android.pesdk.ui.activity.BaseActivity
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateVideoLibrary
import ly.img.android.pesdk.ui.panels.item.AddVideoClipItem
import ly.img.android.pesdk.ui.panels.item.KeyedItem
import ly.img.android.pesdk.ui.panels.item.ListItem
import ly.img.android.pesdk.ui.panels.item.VideoItem
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.HidePanelAnimatorListener
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.VideoUtils
import app.AppContext
import config.ConfigOption
import core.MediaType
import core.UiStrings
import composition.VideoClip
import uiresources.UiIds
import itemresources.LayoutIds
import videolibrary.ViewIds

/**
 * One click listener serves both adapters and tells items apart by type; the panel also listens
 * for changes to the config's category list.
 */
open class VideoLibraryToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), ItemAdapter.OnItemClickListener<KeyedItem>, DataSourceArrayList.ChangeListener {
    private val uiConfigVideoLibrary: UiConfigVideoLibrary = stateHandler[UiConfigVideoLibrary::class]
    private val uiConfigComposition: UiConfigComposition = stateHandler[UiConfigComposition::class]
    private val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
    private val compositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val uiStateVideoLibrary: UiStateVideoLibrary = stateHandler[UiStateVideoLibrary::class]
    /**
     * Nullable because the layout may not contain this view; the collapse step and the show
     * animator both handle its absence.
     */
    private var draggableExpandView: DraggableExpandView? = null
    /**
     * These lateinit views and adapters are set in preAttach and onAttached; reading them earlier
     * throws.
     */
    private lateinit var videoListView: RecyclerView
    private lateinit var categoryListView: RecyclerView
    private lateinit var categoryListAdapter: ItemAdapter
    private lateinit var videoListAdapter: ItemAdapter

    override fun getLayoutResource(): Int {
        return VideoLibraryToolPanel.Companion.layoutResource
    }

    final override fun feature(): ConfigOption {
        return ConfigOption.VIDEO_LIBRARY
    }

    override fun isCancelable(): Boolean {
        return false
    }

    /**
     * Returns an empty array, so this panel lists no settings classes for history.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> {
        return arrayOf()
    }

    /**
     * onAttached and the animators use the views found here, so this lookup has to run before
     * them.
     */
    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        draggableExpandView = view.findViewById(ViewIds.draggableExpandView)
        videoListView = view.findViewById(ViewIds.grid)
        categoryListView = view.findViewById(UiIds.optionList)
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val videoClipLists = uiConfigVideoLibrary.clipLists
        videoClipLists.addChangeListener(this)
        categoryListAdapter = ItemAdapter()
        categoryListAdapter.setData(videoClipLists)
        categoryListAdapter.setOnItemClickListener(this)
        categoryListView.setAdapter(categoryListAdapter)
        videoListAdapter = ItemAdapter()
        videoListAdapter.setOnItemClickListener(this)
        videoListView.setAdapter(videoListAdapter)
        // getOrNull turns an out-of-range stored index into null, for example -1 or an index past
        // the end after the list shrank.
        var activeListItem: AdapterItem? = categoryListAdapter.getData().getOrNull(uiStateVideoLibrary.selectedCategory)
        if (activeListItem == null) {
            // Fall back to the first category in the list
            for (activeListItem1 in categoryListAdapter.getData()) {
                if (activeListItem1 is ListItem) {
                    activeListItem = activeListItem1
                    break
                }
            }
        }
        // With no ListItem at all, nothing is selected and the clip grid stays empty.
        if (activeListItem != null) {
            categoryListAdapter.setSelection(activeListItem)
            categoryListAdapter.scrollToItem(activeListItem)
        }
    }

    override fun onDetached() {
        // Drops the listener added in onAttached so list changes stop reaching a detached panel.
        uiConfigVideoLibrary.clipLists.removeChangeListener(this)
    }
    override fun onItemClick(item: KeyedItem?) {
        if (item is VideoItem) {
            // A VideoItem is the only type handed to VideoClipLoader, whose run casts the item to
            // VideoItem.
            VideoClipLoader("LoadVideoClip" + System.identityHashCode(null), this, item).start()
        } else if (item is AddVideoClipItem) {
            openVideoPicker()
        } else if (item is ListItem) {
            val activeList: ListItem = item as ListItem
            // The index is taken from the category adapter, so it matches what getOrNull reads
            // back in onAttached.
            val categoryIndex: Int = categoryListAdapter.indexOf(activeList)
            uiStateVideoLibrary.selectedCategory = categoryIndex
            // Resets the scroll to the top before the grid gets the new category's clips.
            videoListView.scrollToPosition(0)
            videoListAdapter.setData(activeList.items)
            // The collapse is posted to the view's queue, so it runs after the current click
            // handling; with no draggable view nothing is posted.
            draggableExpandView?.post(Runnable { collapseDraggableView() })
        }
    }

    private fun collapseDraggableView() {
        if (draggableExpandView != null) {
            draggableExpandView!!.collapse()
        }
    }

    protected fun openVideoPicker() {
        // The tool view's context has to be a BaseActivity, or this cast throws.
        val activity: BaseActivity = toolView.getContext() as BaseActivity
        val activityLauncher: ImgLyActivityLauncher = activity.getActivityLauncher()
        val intent = Intent(uiConfigComposition.addVideoIntent)
        // Asks the picker to grant read access to the URIs it returns.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activityLauncher.startActivityForResult(intent) { resultCode, resultIntent -> handleVideoPickResult(resultCode, resultIntent) }
        } catch (e: ActivityNotFoundException) {
            // Reached when no installed activity can handle the add-video intent.
            Toast.makeText(AppContext.getContext(), UiStrings.noVideoPicker, Toast.LENGTH_LONG).show()
        }
    }

    private fun handleVideoPickResult(resultCode: Int, data: Intent?) {
        // A missing result intent ends here without adding anything or closing the menu.
        if (data == null) {
            return
        }
        if (resultCode == Activity.RESULT_OK) {
            val videos: MutableList<VideoClip> = ArrayList()
            val clipData: ClipData? = data.getClipData()
            // Multi-select results come as ClipData. Each item is resolved, and any item that
            // fails to resolve or is not a video is skipped without a toast. Example: three picked
            // items with one image give two clips.
            if (clipData != null) {
                var i = 0
                val l = clipData.getItemCount()
                while (i < l) {
                    val item: ClipData.Item = clipData.getItemAt(i)
                    val itemUri: Uri? = item.getUri()
                    val video: Uri? = if (itemUri != null) VideoUtils.resolveUri(stateHandler, itemUri) else null
                    if (video != null && MediaType.fromUri(video) === MediaType.VIDEO) {
                        videos.add(VideoClip(video))
                    }
                    i++
                }
            } else {
                // Single-pick branch: unlike the multi-select branch, a rejected or unresolved URI
                // shows an unsupported-video toast.
                var video: Uri? = data.getData()
                if (video != null) {
                    video = VideoUtils.resolveUri(stateHandler, video)
                }
                if (video != null && MediaType.fromUri(video) === MediaType.VIDEO) {
                    videos.add(VideoClip(video))
                } else {
                    Toast.makeText(AppContext.getContext(), UiStrings.unsupportedVideo, Toast.LENGTH_LONG).show()
                }
            }
            // Composition changes and closing run on the UI thread. closeMenu runs even when the
            // list is empty, for example when every ClipData item was rejected.
            ThreadUtils.runOnUiThread {
                for (clip in videos) {
                    compositionSettings.addVideoClip(clip)
                }
                closeMenu()
            }
        }
    }

    /**
     * Closes the menu through the accept path rather than a cancel path.
     */
    fun closeMenu() {
        uiStateMenu.onAcceptClicked()
    }

    override fun createShowAnimator(panelView: View): Animator {
        val animator = AnimatorSet()
        // Animates the draggable container when present, otherwise the grid itself.
        val videoView: View = draggableExpandView ?: videoListView
        animator.playTogether(
                ObjectAnimator.ofFloat(categoryListView, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(categoryListView, "translationY", categoryListView.getHeight().toFloat(), 0.0f),
                ObjectAnimator.ofFloat(videoView, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(videoView, "translationY", videoView.getHeight() / 2.0f, 0.0f))
        animator.addListener(HidePanelAnimatorListener(categoryListView, videoView))
        animator.setDuration(300)
        return animator
    }

    override fun createExitAnimator(panelView: View): Animator {
        val animator = AnimatorSet()
        animator.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0.0f, videoListView.getHeight().toFloat()))
        animator.addListener(HidePanelAnimatorListener(panelView))
        animator.setDuration(300)
        return animator
    }

    /**
     * Only range changes and data loads are handled; the other callbacks do nothing.
     */
    override fun onItemsLoaded(data: List<*>, index: Int) {}
    override fun onItemsRemoved(data: List<*>, index: Int) {}
    override fun onItemsUpdated(data: List<*>, index: Int) {}
    override fun onRangeChanged(data: List<*>, index: Int, endIndex: Int) {
        // Deferred by 100 ms on the grid's queue before the selection refresh runs.
        videoListView.postDelayed(Runnable { updateCategorySelectionInRange(index, endIndex) }, 100)
    }

    private fun updateCategorySelectionInRange(index: Int, endIndex: Int) {
        val selectedCategory: Int = uiStateVideoLibrary.selectedCategory
        // The end index is exclusive. For the range 2 to 5, a selected index of 4 is refreshed and
        // 5 is not.
        if (index <= selectedCategory && selectedCategory < endIndex) {
            categoryListAdapter.notifyItemChanged(uiStateVideoLibrary.selectedCategory)
            // Redraws the selected row and re-applies the selection to the item now at that index.
            categoryListAdapter.setSelection(categoryListAdapter.getItem(uiStateVideoLibrary.selectedCategory))
        }
    }

    /**
     * No-ops, so swaps, moves and clears do not change the stored category index.
     */
    override fun onItemsSwapped(data: List<*>, from: Int, to: Int) {}
    override fun onItemsMoved(data: List<*>, from: Int, to: Int) {}
    override fun onListCleared(data: List<*>) {}
    override fun onDataLoaded(data: List<*>, index: Int) {
        // Same 100 ms deferral as range changes, but only for a single loaded index.
        videoListView.postDelayed(Runnable { updateCategorySelection(index) }, 100)
    }

    private fun updateCategorySelection(index: Int) {
        // Refreshes only when the loaded index is the selected category.
        if (uiStateVideoLibrary.selectedCategory == index) {
            categoryListAdapter.notifyItemChanged(index)
            categoryListAdapter.setSelection(categoryListAdapter.getItem(index))
        }
    }

    /**
     * Loads one tapped clip. It reads the panel's state handler and composition settings, adds a
     * clip built from the loaded source, then closes the menu.
     */
    class VideoClipLoader(name: String, panel: VideoLibraryToolPanel, item: KeyedItem) : ThreadUtils.Task(name) {
        private val panel: VideoLibraryToolPanel
        private val item: KeyedItem
        override fun run() {
            val stateHandler: StateHandler = panel.stateHandler
            // Throws ClassCastException if the item is not a VideoItem; onItemClick only passes
            // VideoItems.
            val source: VideoSource = VideoUtils.loadVideoSource(stateHandler, (item as VideoItem).videoSource)
            panel.compositionSettings.addVideoClip(VideoClip(source))
            panel.closeMenu()
        }

        init {
            this.panel = panel
            this.item = item
        }
    }

    companion object {
        private val layoutResource: Int = LayoutIds.videoLibrary

        @JvmStatic
        @Keep
        fun openIfEnabled(stateHandler: StateHandler): Boolean {
            if (stateHandler.isEnabled(ConfigOption.VIDEO_LIBRARY)) {
                val uiConfigVideoLibrary: UiConfigVideoLibrary = stateHandler[UiConfigVideoLibrary::class]
                if (uiConfigVideoLibrary.clipLists.size > 0) {
                    val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
                    uiStateMenu.openToolById("imgly_tool_video_library")
                    return true
                }
            }
            return false
        }
    }
}
