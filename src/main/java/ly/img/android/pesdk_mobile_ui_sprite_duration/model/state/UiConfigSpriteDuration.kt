package ly.img.android.pesdk_mobile_ui_sprite_duration.model.state

import android.os.Parcel
import android.os.Parcelable
import kotlin.reflect.KProperty

/**
 * UiConfig for the sprite duration tool
 */
open class UiConfigSpriteDuration(parcel: Parcel? = null) : ly.img.android.pesdk.backend.model.state.manager.ImglySettings(parcel) {

  companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<UiConfigSpriteDuration> = object : Parcelable.Creator<UiConfigSpriteDuration> {
      override fun createFromParcel(source: Parcel): UiConfigSpriteDuration = UiConfigSpriteDuration(source)

      override fun newArray(size: Int): Array<UiConfigSpriteDuration?> = arrayOfNulls(size)
    }

    /**
     * The getter reads index 0 of this array, so new delegated properties must be appended after
     * this entry, not inserted before it.
     */
    private val delegatedProperties: Array<KProperty<*>> = arrayOf(UiConfigSpriteDuration::quickOptionListTrimView)
  }

  /**
   * @see ly.img.android.pesdk_mobile_ui_sprite_duration.model.state.UiConfigSpriteDuration.quickOptionListTrimView
   */
  private val quickOptionListTrimViewDelegate = ly.img.android.pesdk.backend.model.state.manager.ImglySettings.d_2(
      run {
        // Evaluated once per instance when the delegate is created, so each settings object starts
        // with its own list. The ids 0, 1 and 2 below equal OPTION_PLAY_PAUSE, OPTION_UNDO and
        // OPTION_REDO in SpriteDurationToolPanel; change both together.
        val itemList = ly.img.android.pesdk.utils.DataSourceArrayList<ly.img.android.pesdk.ui.panels.item.IntegerItem>()
        // Fills the list with the three option groups: empty, play/pause, undo/redo
        ly.img.android.pesdk.ui.panels.item.ItemGroupFactory.addGroups(
            list = itemList,
            groups = listOf(
                listOf(),
                listOf(ly.img.android.pesdk.ui.panels.item.ImageToggleItem(0, yk.f_2.J, ly.img.android.pesdk.backend.decoder.ImageSource.create(yk.c_2.z))),
                listOf(ly.img.android.pesdk.ui.panels.item.ToggleItem(1, yk.c_2.T, false), ly.img.android.pesdk.ui.panels.item.ToggleItem(2, yk.c_2.A, false))
            )
        )
        itemList
      },
      ly.img.android.pesdk.utils.DataSourceArrayList::class.java,
      ly.img.android.pesdk.backend.model.constant.RevertStrategy.PRIMITIVE,
      true,
      arrayOf<String>(),
      null,
      null,
      null,
      null,
      null
  )

  /**
   * The quick option buttons of the trim view
   */
  val quickOptionListTrimView: ly.img.android.pesdk.utils.DataSourceArrayList<ly.img.android.pesdk.ui.panels.item.IntegerItem>
    get() = quickOptionListTrimViewDelegate.b(this, delegatedProperties[0]) as ly.img.android.pesdk.utils.DataSourceArrayList<ly.img.android.pesdk.ui.panels.item.IntegerItem>

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  override fun z(): Boolean {
    return false
  }
}
