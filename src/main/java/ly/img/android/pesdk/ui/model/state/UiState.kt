/*
 * Tracks the id of the selected menu tool and resolves it to a title through registries held in
 * the companion object. Because the registries live there, every UiState shares the same
 * registered titles and panels. setMenuState must run before selectedTitle can return non-null.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

import ly.img.android.pesdk.ui.model.PanelData as Panel
import panel.TitleEntry as Title

import config.ConfigKey

class UiState : ImglyState() {

    private var selectedMenuId: String? = null

    /**
     * Get the selected menu item
     */
    val selectedTitle: Title?
        get() = selectedMenuId?.let { titleRegistry.findById(it) }

    /**
     * @suppress
     */
    fun setMenuState(menuState: UiStateMenu) {
        this.selectedMenuId = menuState.currentTool.getId()
    }

    companion object {
        private var titleRegistry = ConfigKey(Title::class.java)
        private var panelRegistry = ConfigKey(Panel::class.java)

        @JvmStatic
        fun addPanel(panel: Panel): ConfigKey<Panel> {
            return panelRegistry.add(panel)
        }

        @JvmStatic
        fun addTitle(title: Title): ConfigKey<Title> {
            return titleRegistry.add(title)
        }

        fun getPanelById(id: String): Panel? {
            return panelRegistry.findById(id)
        }
    }
}
