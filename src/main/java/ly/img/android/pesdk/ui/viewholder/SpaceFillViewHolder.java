package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.ItemGroupFactory;

/**
 * An empty view as wide as the fill size of its ItemGroupFactory (a SpaceFillItem or a fixed spacer).
 */
public class SpaceFillViewHolder extends ItemAdapter.ViewHolder<ItemGroupFactory, Void> {

    public SpaceFillViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(@Nullable ItemGroupFactory item) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (item != null && params != null) {
            params.width = item.getFillSize();
            itemView.setLayoutParams(params);
        }
    }
}
