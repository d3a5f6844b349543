/*
 * Stores the chosen video library category, -1 by default, and marks a change on each assignment.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class UiStateVideoLibrary : ImglyState() {
  var selectedCategory = -1
    set(value) {
      field = value
      markChanged("UiStateVideoLibrary..SELECTED_CATEGORY_CHANGED")
    }
}
