package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * This Class saves the selected audio track and the selected category
 *
 */
class UiStateAudio : ImglyState() {
    var selectedCategory: Int = 0
        /**
         * Sets the selected category and dispatches a change event
         *
         * @param selectedCategory the id of the category
         */
        set(selectedCategory) {
            field = selectedCategory
            // The event fires on every assignment, even when the value is unchanged.
            dispatchEvent("UiStateAudio..SELECTED_CATEGORY_CHANGED")
        }
    /**
     * Assigning a track dispatches no event, unlike selectedCategory.
     */
    var track: AudioTrackAsset? = null

}
