/*
 * Extends the default name-and-thumbnail binding with a live filter preview. After the base bind,
 * it finds the editor's AssetConfig through the StateHandler of the view's context. The
 * ImageFilterItem then picks its FilterConfig from the configured filter list, and that filter
 * goes to the FilterPreviewView to render.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import filter.FilterConfig;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.FilterPreviewView;
import ly.img.android.pesdk.ui.panels.item.BaseItem;
import ly.img.android.pesdk.ui.panels.item.ImageFilterItem;

/**
 * Binds a ImageFilterItem's name and thumbnail, and shows the image with the item's filter in its
 * FilterPreviewView.
 */
public class ImageFilterViewHolder extends DefaultViewHolder {

    @Nullable
    private final FilterPreviewView previewView;

    public ImageFilterViewHolder(@NonNull View itemView) {
        super(itemView);
        previewView = itemView.findViewById(R.id.imgly_filter_preview);
    }

    @Override
    public void bindData(@Nullable BaseItem item) {
        super.bindData(item);
        // Items of other BaseItem types, and layouts without a preview view, get only the base
        // binding.
        if (previewView != null && item instanceof ImageFilterItem) {
            AssetConfig assetConfig = StateHandler.findInViewContext(itemView.getContext()).getStateModel(AssetConfig.class);
            FilterConfig filter = ((ImageFilterItem) item).getConfig(assetConfig.getConfigList(FilterConfig.class));
            if (filter != null) {
                // The filter is set before the render is requested, so the render draws with it.
                previewView.setFilter(filter);
                previewView.requestRender();
            }
        }
    }
}
