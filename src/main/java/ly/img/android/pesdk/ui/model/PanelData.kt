package ly.img.android.pesdk.ui.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import ly.img.android.pesdk.backend.model.config.BaseAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/**
 * A tool panel registered under its tool id; [createPanel] makes a new panel of its class for an
 * editor.
 */
class PanelData : BaseAsset {
  private val panelClassName: String

  /** The panel's class; panels compare it with their own to tell whether they are the current tool. */
  @JvmField
  val panelClass: Class<*>?

  constructor(id: String, panelClass: Class<out AbstractToolPanel>) : super(id) {
    panelClassName = panelClass.name
    this.panelClass = panelClass
  }

  private constructor(parcel: Parcel) : super(parcel) {
    panelClassName = parcel.readString()!!
    panelClass = try {
      Class.forName(panelClassName)
    } catch (e: ClassNotFoundException) {
      null
    }
  }

  override val configType: Class<out BaseAsset>
    get() = PanelData::class.java

  /**
   * @return a new panel for [stateHandler], or null if the panel class can't be loaded or made
   */
  fun createPanel(stateHandler: StateHandler): AbstractToolPanel? = try {
    Class.forName(panelClassName)
      .getConstructor(StateHandler::class.java)
      .newInstance(stateHandler) as AbstractToolPanel
  } catch (e: ReflectiveOperationException) {
    Log.e("IMGLY", "Panel $panelClassName can't be created", e)
    null
  } catch (e: LinkageError) {
    null
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeString(panelClassName)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<PanelData> {
      override fun createFromParcel(source: Parcel) = PanelData(source)
      override fun newArray(size: Int) = arrayOfNulls<PanelData>(size)
    }
  }
}
