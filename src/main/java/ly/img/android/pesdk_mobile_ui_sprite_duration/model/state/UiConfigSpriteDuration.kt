/*
 * Holds the sprite duration tool's UI settings as a parcelable settings object whose only setting
 * is the list of quick option items for the trim view. The list is built once and handed to a
 * PropertyBuilder delegate, and the public getter reads it back from that delegate using the
 * property reference stored in the companion. A parcel is restored through CREATOR, which passes
 * it to the constructor, and instances always report that they cannot be reverted.
 */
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
      // The parcel goes to the constructor, which forwards it to ImglySettings to restore the
      // stored values.
      override fun createFromParcel(source: Parcel): UiConfigSpriteDuration = UiConfigSpriteDuration(source)

      // The array holds only nulls and has the requested size.
      override fun newArray(size: Int): Array<UiConfigSpriteDuration?> = arrayOfNulls(size)
    }

    /**
     * The getter reads index 0, so any new delegated property must be added so that this entry
     * keeps matching quickOptionListTrimView.
     */
    private val delegatedProperties: Array<KProperty<*>> = arrayOf(UiConfigSpriteDuration::quickOptionListTrimView)
  }

  /**
   * @see ly.img.android.pesdk_mobile_ui_sprite_duration.model.state.UiConfigSpriteDuration.quickOptionListTrimView
   */
  private val quickOptionListTrimViewDelegate = PropertyBuilder(
      run {
        // The item values 0, 1 and 2 must match OPTION_PLAY_PAUSE, OPTION_UNDO and OPTION_REDO in
        // SpriteDurationToolPanel, which dispatches clicks on these values.
        val itemList = ly.img.android.pesdk.utils.DataSourceArrayList<ly.img.android.pesdk.ui.panels.item.IntegerItem>()
        // Fills the list with the three option groups: empty, play/pause, undo/redo
        ly.img.android.pesdk.ui.panels.item.ItemGroupFactory.addGroups(
            list = itemList,
            groups = listOf(
                listOf(),
                listOf(ly.img.android.pesdk.ui.panels.item.ImageToggleItem(0, resources.IdResources.title_composition_option, ly.img.android.pesdk.backend.decoder.ImageSource.create(resources.IconResources.imgly_icon_play_pause_option))),
                listOf(ly.img.android.pesdk.ui.panels.item.ToggleItem(1, resources.IconResources.imgly_icon_undo, false), ly.img.android.pesdk.ui.panels.item.ToggleItem(2, resources.IconResources.imgly_icon_redo, false))
            )
        )
        // The filled list is the result of run and becomes the initial value given to the
        // delegate.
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
    get() = quickOptionListTrimViewDelegate.getValue(this, delegatedProperties[0]) as ly.img.android.pesdk.utils.DataSourceArrayList<ly.img.android.pesdk.ui.panels.item.IntegerItem>

  /**
   * No fields are added here, so cloning is left entirely to the parent.
   */
  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  /**
   * The answer is false in every case, whatever the current values are.
   */
  override fun isRevertible(): Boolean {
    return false
  }
}
