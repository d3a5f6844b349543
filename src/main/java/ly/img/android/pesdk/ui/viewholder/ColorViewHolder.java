/*
 * Paints a view holder's swatch with the colour of the bound ColorItem's data.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.R;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

/**
 * Shows the colour of a ColorItem as a swatch.
 */
public class ColorViewHolder extends ItemAdapter.ViewHolder<ColorItem, Void> {

    @Nullable
    private final View colorView;

    public ColorViewHolder(@NonNull View itemView) {
        super(itemView);
        // Null when the inflated layout has no view with this id; bindData then does nothing.
        colorView = itemView.findViewById(R.id.imgly_item_color);
    }

    @Override
    public void bindData(@Nullable ColorItem item) {
        // A null item or a missing swatch leaves the view unchanged.
        if (item != null && colorView != null) {
            colorView.setBackgroundColor(item.getData().getColor());
        }
    }
}
