/*
 * Lets the user pick the font of the selected text layer from two lists over the same font items:
 * a horizontal font list and a vertical font family list inside an expandable view. onAttached
 * fills both adapters from UiConfigText, then marks and scrolls to the selected layer's font.
 * onItemClick keeps both lists and UiStateText in step and writes the resolved font into the
 * layer's style config. LayerListSettings is declared as the history settings, at level 2.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.config.FontConfig;
import ly.img.android.pesdk.backend.model.config.TextStyleConfig;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.VerticalListView;
import ly.img.android.pesdk.utils.HidePanelAnimatorListener;

import texttool.PanelViewIds;

import uiresources.UiIds;

import itemresources.LayoutIds;

public class TextFontOptionToolPanel extends AbstractToolPanel implements
        ItemAdapter.OnItemClickListener<FontItem> {
    private static final int layoutResId = LayoutIds.textFontOptionToolPanel;

    private HorizontalListView horizontalList;
    private VerticalListView verticalList;
    private ItemAdapter verticalAdapter;
    private ItemAdapter horizontalAdapter;
    /**
     * Holds the vertical list; collapsed after every pick and before detaching.
     */
    private DraggableExpandView expandView;
    private UiConfigText uiConfig;
    private UiStateText uiState;
    /**
     * Supplies the FontConfig entries that a picked FontItem is resolved against.
     */
    private AssetConfig assetConfig;
    private LayerListSettings layerList;

    @Keep
    public TextFontOptionToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        // UiStateText keeps the picked font id, which TextToolPanel reads when it builds a new
        // text layer.
        uiState = stateHandler.getStateModel(UiStateText.class);
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
        uiConfig = stateHandler.getStateModel(UiConfigText.class);
        layerList = stateHandler.getStateModel(LayerListSettings.class);
    }

    /**
     * Returns the selected layer only if it is a text layer, else null; it is read again on each
     * call, so later selection changes are seen.
     */
    private TextLayerSettings getTextLayerSettings() {
        AbsLayerSettings selectedLayer = layerList.getSelected();
        if (selectedLayer instanceof TextLayerSettings) {
            return (TextLayerSettings) selectedLayer;
        }
        return null;
    }

    @NonNull
    @Override
    protected Animator createExitAnimator(@NonNull View panelView) {
        // Slides the panel down by the horizontal list's height rather than its own, fading it out
        // over 300 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, View.ALPHA, 1, 0),
                ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, 0, horizontalList.getHeight())
        );

        animatorSet.addListener(new HidePanelAnimatorListener(panelView));
        animatorSet.setDuration(300);

        return animatorSet;
    }

    @NonNull
    @Override
    protected Animator createShowAnimator(@NonNull View view) {
        // The expand view starts half its height lower and the horizontal list one list height
        // lower; both lists fade in.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether( // animate the lists alpha, and position to the right values
                ObjectAnimator.ofFloat(horizontalList, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(verticalList, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(horizontalList, View.TRANSLATION_Y, horizontalList.getHeight(), 0),
                ObjectAnimator.ofFloat(expandView, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(expandView, View.TRANSLATION_Y, expandView.getHeight() / 2f, 0));

        animatorSet.addListener(new HidePanelAnimatorListener(horizontalList, verticalList));
        animatorSet.setDuration(300);

        return animatorSet;
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected int getHistoryLevel() {
        return 2;
    }

    @Override
    protected int getLayoutResource() {
        return layoutResId;
    }

    @Override
    protected void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);

        horizontalList = panelView.findViewById(UiIds.optionList);
        expandView = panelView.findViewById(PanelViewIds.expandView);
        verticalList = panelView.findViewById(PanelViewIds.verticalList);

        // Get the current selected layerSettings
        TextLayerSettings selectedLayerSettings = getTextLayerSettings();

        verticalAdapter = new ItemAdapter();
        horizontalAdapter = new ItemAdapter();

        // Both lists show the font list, so the selection below is found in it and the same item
        // is marked in both adapters.
        horizontalAdapter.setData(uiConfig.getFontList());
        verticalAdapter.setData(uiConfig.getFontList());

        FontItem selectedFont = null;

        if (selectedLayerSettings != null) {
            selectedFont =
                    (FontItem) uiConfig.getFontList()
                            .getById(selectedLayerSettings.getStickerConfig().getFontAsset().getId());
            verticalAdapter.setSelection(selectedFont);
            horizontalAdapter.setSelection(selectedFont);
            // The layer's text goes into the static FontConfig.currentText, shared by every reader
            // of FontConfig.
            FontConfig.currentText = selectedLayerSettings.getStickerConfig().getText();
        }

        verticalAdapter.setOnItemClickListener(this);
        horizontalAdapter.setOnItemClickListener(this);

        horizontalAdapter.setVerticalLayout(false);
        verticalAdapter.setVerticalLayout(true);

        horizontalList.setAdapter(horizontalAdapter);
        verticalList.setAdapter(verticalAdapter);

        // Scrolls only when a font item was found; the index comes from the font list, which is
        // the horizontal list's data.
        if (selectedFont != null) {
            // Scroll to origin font
            int index = uiConfig.getFontList().indexOf(selectedFont);
            horizontalList.scrollToPosition(index);
        }
    }

    @Override
    protected int onBeforeDetach(@NonNull View panelView, boolean changes) {
        // Collapses the family list and returns the parent's duration unchanged.
        int duration = super.onBeforeDetach(panelView, changes);
        expandView.collapse();
        return duration;
    }

    @Override
    protected void onDetached() {

    }

    @Override
    public void onItemClick(FontItem item) {
        // Selection, scroll and the UiStateText font id change on every click, even with no text
        // layer selected; only a selected text layer gets the font resolved among the configured
        // FontConfig entries, set on its style config, and then resetConfig so the layer takes the
        // new style.
        expandView.collapse();
        horizontalAdapter.setSelection(item);
        verticalAdapter.setSelection(item);
        horizontalList.scrollToItem(item);
        uiState.setFontId(item.getFontId());

        TextLayerSettings textLayerSettings = getTextLayerSettings();
        if (textLayerSettings != null) {
            TextStyleConfig textStyleConfig = textLayerSettings.getStickerConfig();
            textStyleConfig.setFont(item.resolveFont(assetConfig.getConfigList(FontConfig.class)));
            textLayerSettings.resetConfig();
        }
    }
}
