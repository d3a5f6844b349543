package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The choices of the text design tool that a new text design layer takes: the design last picked
 * and the colour last set, else the defaults of [UiConfigObviLix].
 */
class UiStateObviLix : ImglyState() {
  private var configId: String? = null

  private var textColor: Int? = null

  var selectedConfigId: String
    get() = configId ?: getStateModel(UiConfigObviLix::class.java).resolveDefaultLayoutId()
    set(value) {
      configId = value
    }

  fun getColor(): Int = textColor ?: getStateModel(UiConfigObviLix::class.java).resolveDefaultTextColor()

  fun setTextColor(color: Int) {
    textColor = color
  }
}
