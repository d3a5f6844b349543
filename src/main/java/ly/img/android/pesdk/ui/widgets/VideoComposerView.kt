/*
 * Shows the clips of a video composition as a horizontal list. Tapping a clip opens the trim tool,
 * an optional trailing item opens a video picker, and dragging reorders clips. When a state
 * handler attaches, setupAdapter builds an ItemAdapter from compositionSettings.videoClips and
 * attaches an ItemTouchHelper. Its TouchCallback moves adapter items live during a drag and writes
 * the final position into the composition settings on release. Picked videos come back through the
 * activity launcher callback, are filtered to video URIs and are added to the settings on the main
 * thread before the adapter is refreshed.
 */
package ly.img.android.pesdk.ui.widgets

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.AppContext
import composition.VideoClip
import core.MediaType
import core.UiStrings
import ly.img.android.pesdk.backend.model.SettingsItemAdapter
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.BaseActivity
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel
import ly.img.android.pesdk.ui.panels.item.BaseItem
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.VideoUtils
import ly.img.android.R
import java.lang.reflect.InvocationTargetException

open class VideoComposerView : HorizontalListView {

  /**
   * Each state model is fetched from stateHandler on first use and then reused.
   */
  private val uiConfig by lazy { stateHandler.getStateModel(UiConfigComposition::class.java) }
  private val menuState by lazy { stateHandler.getStateModel(UiStateMenu::class.java) }
  private val videoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
  private val compositionSettings by lazy {
    stateHandler.getStateModel(VideoCompositionSettings::class.java)
  }

  /**
   * Every read invokes the static openIfEnabled by reflection with the activity's state handler.
   * Any of the caught lookup or invocation failures makes the result false.
   */
  val isVideoPickerEnabled: Boolean
    get() {
      return try {
        val stateHandler = (context as BaseActivity).stateHandler
        // The library panel is resolved by reflection, as it may not be on the classpath
        VideoLibraryToolPanel::class.java
          .getDeclaredMethod("openIfEnabled", StateHandler::class.java)
          .invoke(null, stateHandler) as Boolean
      } catch (e: NoClassDefFoundError) {
        false
      } catch (e: ClassNotFoundException) {
        false
      } catch (e: NoSuchMethodException) {
        false
      } catch (e: IllegalAccessException) {
        false
      } catch (e: InvocationTargetException) {
        false
      }
    }
  private var listAdapter: ItemAdapter = ItemAdapter()
  /**
   * LazyValue defers creating the helper until value is read. That lets onStateHandlerDetached use
   * ifInitialized without creating a helper just to detach it.
   */
  private var itemTouchHelper: LazyValue<ItemTouchHelper> = LazyValue {
    ItemTouchHelper(TouchCallback()).also {
      it.attachToRecyclerView(this)
    }
  }

  @Keep
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  )

  @Keep
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  @Keep
  constructor(context: Context) : this(context, null, 0)

  /**
   * Returns early when isVideoPickerEnabled is true. The configured intent is launched only when
   * the reflective call returned false or failed. When no activity can handle the intent, a toast
   * is shown instead.
   */
  protected fun openVideoPicker() {
    if (isVideoPickerEnabled) return

    val activityContext = (context as BaseActivity).activityLauncher
    val addVideoIntent = Intent(uiConfig.addVideoIntent)
    addVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    try {
      activityContext.startActivityForResult(addVideoIntent) { resultCode: Int, intent: Intent? ->
        handleVideoPickResult(resultCode, intent)
      }
    } catch (anf: ActivityNotFoundException) {
      Toast.makeText(AppContext.get(), UiStrings.noVideoPicker, Toast.LENGTH_LONG).show()
    }

  }

  override fun onStateHandlerAttached(stateHandler: StateHandler?) {
    super.onStateHandlerAttached(stateHandler)
    // The handler is dereferenced with !!, so a null handler throws here.
    val showAddVideo = stateHandler!![UiConfigComposition::class].allowAddVideoClips
    // Adapter setup is queued on the view's message queue, so it runs after this callback returns.
    post { setupAdapter(showAddVideo) }
  }

  override fun onStateHandlerDetached(stateHandler: StateHandler?) {
    super.onStateHandlerDetached(stateHandler)
    // Detaches the helper only if one was created; otherwise nothing happens.
    itemTouchHelper.ifInitialized { it.attachToRecyclerView(null) }
    listAdapter.setOnItemClickListener(null)
  }

  override fun onDragEvent(event: DragEvent): Boolean {
    return super.onDragEvent(event)
  }


  /**
   * Nothing happens for a null intent or a result other than RESULT_OK.
   */
  private fun handleVideoPickResult(resultCode: Int, data: Intent?) {
    data ?: return
    when (resultCode) {
      // success case
      Activity.RESULT_OK -> {

        val videoList = mutableListOf<VideoClip>()

        val clipData = data.clipData
        // With multi-select, non-video or unresolvable entries are skipped silently. For example,
        // two videos and one image add two clips and show no toast. The single-result path below
        // shows a toast instead.
        if (clipData != null) {
          for (index in 0 until clipData.itemCount) {
            val uri = clipData.getItemAt(index).uri
            val validatedUri = uri?.let { VideoUtils.resolveUri(stateHandler, it) }
            val mediaType = validatedUri?.let { MediaType.fromUri(it) }

            if (validatedUri != null && mediaType == MediaType.VIDEO) {
              videoList.add(VideoClip(validatedUri))
            }
          }
        } else {
          val uri = data.data?.let { VideoUtils.resolveUri(stateHandler, it) }
          val mediaType = uri?.let { MediaType.fromUri(it) }

          if (uri != null && mediaType == MediaType.VIDEO) {
            videoList.add(VideoClip(uri))
          } else {
            Toast.makeText(AppContext.get(), UiStrings.unsupportedVideo, Toast.LENGTH_LONG).show()
          }
        }

        // The settings are changed and the adapter is refreshed on the main thread, whatever
        // thread delivered the result.
        ThreadUtils.runOnMainThread {
          videoList.forEach { compositionSettings.addVideoClip(it) }

          listAdapter.refreshItems()
          listAdapter.notifyDataSetChanged()
        }
      }
    }
  }

  private fun setupAdapter(showAddVideo: Boolean) {
    // The add-item factory and a count of 1 are passed only when adding clips is allowed;
    // otherwise null and 0 are passed. Each clip is mapped to a VideoItem.
    setListAdapter(
      SettingsItemAdapter(
        compositionSettings.videoClips,
        if (showAddVideo) ({ _: Int -> VideoAddItem() }) else null,
        if (showAddVideo) 1 else 0,
        ::VideoItem
      )
    )

    // Reading value creates and attaches the helper on the first setup. On a later setup it
    // re-attaches the helper that a detach set to null.
    itemTouchHelper.value.attachToRecyclerView(this)
    itemAnimator = DefaultItemAnimator()
  }

  /**
   * A fresh ItemAdapter replaces the previous one on every call, and the click listener is
   * registered again on it.
   */
  private fun setListAdapter(list: List<AdapterItem>) {
    listAdapter = ItemAdapter()
    listAdapter.setData(list)
    adapter = listAdapter
    listAdapter.setOnItemClickListener { onItemClicked(it) }
  }

  /**
   * A VideoItem tap selects its clip in VideoState and opens the trim tool by id. Any other item,
   * or null, is ignored.
   */
  private fun onItemClicked(item: AdapterItem?) {
    when (item) {
      is VideoAddItem -> openVideoPicker()
      is VideoItem -> {
        videoState.selectedVideo = item.video
        menuState.pushToolById("imgly_tool_composition_trim")
      }
    }

  }

  /**
   * The thumbnail comes from the clip's video source. Equality is by identity, so two items
   * holding the same clip stay distinct. Only the clip is parcelled, and CREATOR rebuilds the item
   * from it, throwing if the parcel holds none.
   */
  @Keep
  class VideoItem(val video: VideoClip) : BaseItem(
    null,
    video.videoSource.getThumbnailImageSource()
  ) {
    override fun getLayout(): Int {
      return R.layout.imgly_list_item_video_panel_item
    }

    override fun getViewHolderClass() = VideoItemViewHolder::class.java

    override fun isSelectable() = true

    override fun equals(other: Any?) = this === other

    override fun hashCode() = super.hashCode()

    override fun toString(): String {
      return name ?: "unknown"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeParcelable(video, flags)
    }

    companion object {

      @JvmField
      val CREATOR = object : Parcelable.Creator<VideoItem> {
        override fun createFromParcel(parcel: Parcel) =
          VideoItem(parcel.readParcelable<VideoClip>(VideoClip::class.java.classLoader)!!)

        override fun newArray(n: Int) = arrayOfNulls<VideoItem>(n)
      }
    }
  }

  /**
   * All instances compare equal, and the constant hash code keeps hashing consistent with that.
   * CREATOR stores nothing and returns a new instance.
   */
  @Keep
  class VideoAddItem : BaseItem("Video1") {

    override fun getViewHolderClass() = VideoItemViewHolder::class.java

    override fun isSelectable() = false

    override fun getLayout(): Int {
      return R.layout.imgly_list_item_video_add_item
    }

    // ===============================================================================
    //                                     OBJECT
    // ===============================================================================
    override fun equals(other: Any?) = this::class.java == other?.javaClass

    override fun hashCode() = 0

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<VideoAddItem> {
        override fun createFromParcel(parcel: Parcel): VideoAddItem {
          return VideoAddItem()
        }

        override fun newArray(n: Int) = arrayOfNulls<VideoAddItem>(n)
      }
    }
  }

  /**
   * Keeps the bound VideoItem so the touch callback can reach the clip behind a view holder.
   */
  @Keep
  class VideoItemViewHolder(view: View) : DefaultViewHolder(view) {

    var data: VideoItem? = null

    override fun bindData(item: BaseItem?) {
      super.bindData(item)
      // For a VideoAddItem the cast fails, so data stays null. That is why the drag code reaches
      // the clip through data?.
      data = item as? VideoItem
    }
  }

  /**
   * Drag is enabled in all horizontal directions and swipe is disabled. onMove moves adapter items
   * live and records the last target. clearView then commits the dragged clip's final position
   * into the settings.
   */
  @Keep
  inner class TouchCallback : ItemTouchHelper.SimpleCallback(
    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.START or ItemTouchHelper.END,
    0
  ) {

    private var latestTarget: RecyclerView.ViewHolder? = null

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
      super.clearView(recyclerView, viewHolder)
      // If no onMove succeeded during this gesture, such as a release without a move, nothing is
      // committed.
      val target = latestTarget ?: return

      val current = viewHolder.adapterPosition
      if (current <= listAdapter.itemCount - 2) {
        val dragged = findViewHolder(viewHolder) as? VideoItemViewHolder
        val dropped = findViewHolder(target) as? VideoItemViewHolder

        if (dragged != null && dropped != null) {
          val settings = compositionSettings
          // endTransaction runs in finally, so the transaction is closed even if insertPart
          // throws.
          settings.startTransaction()
          try {
            settings.videoClips
            dragged.data?.video?.let {
              // Hands the clip and its final adapter position to insertPart, then redraws the
              // whole list.
              compositionSettings.insertPart(it, current)
              listAdapter.notifyDataSetChanged()
            }
          } finally {
            settings.endTransaction()
          }
        }
      }
      // Cleared so the next gesture starts without a stale target.
      latestTarget = null
    }

    override fun interpolateOutOfBoundsScroll(recyclerView: RecyclerView, viewSize: Int, viewSizeOutOfBounds: Int, totalSize: Int, msSinceStartScroll: Long): Int {
      // Auto-scroll speed depends only on the overshoot and ignores elapsed time. For example, 50
      // px beyond the edge scrolls 5 px per step.
      return viewSizeOutOfBounds / 10
    }

    /**
     * Left empty because swipe directions are 0, so this is never triggered.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
      // Only positions up to itemCount - 2 can be dragged. For example, three clips plus the add
      // item give itemCount 4, so positions 0 to 2 drag and position 3 does not.
      return if (viewHolder.adapterPosition <= listAdapter.itemCount - 2) {
        super.getDragDirs(recyclerView, viewHolder)
      } else {
        0
      }
    }

    /**
     * Only resets latestTarget; it does not start a drag through ItemTouchHelper.
     */
    fun startDrag(viewHolder: RecyclerView.ViewHolder) {
      latestTarget = null
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
      val from = viewHolder.adapterPosition
      val to = target.adapterPosition
      // addBtnIndex holds itemCount - 2. With 4 items it is 2, so a move from or onto position 3
      // is rejected.
      val addBtnIndex = listAdapter.itemCount - 2

      if (from > addBtnIndex || to > addBtnIndex) {
        // Returning false leaves the adapter order unchanged, and cancelLongPress drops any
        // pending long press on this view.
        cancelLongPress()
        return false
      }

      val dragged = findViewHolder(viewHolder) as? VideoItemViewHolder
      val dropped = findViewHolder(target) as? VideoItemViewHolder

      if (dragged == null || dropped == null) {
        cancelLongPress()
        return false
      }

      // The target is remembered so that clearView commits the move only after at least one
      // accepted step.
      latestTarget = target
      listAdapter.moveItem(from, to)

      return true
    }

  }

}
