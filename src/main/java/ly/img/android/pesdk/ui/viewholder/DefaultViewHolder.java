/*
 * Binds the name and thumbnail of any BaseItem to the label and image views found in its layout;
 * subclasses such as ImageFilterViewHolder call this bindData first and then bind their own views.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.R;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.BaseItem;

/**
 * Shows an item's name and thumbnail, where its layout has views for them.
 */
public class DefaultViewHolder extends ItemAdapter.ViewHolder<BaseItem, Void> {

    @Nullable
    protected final TextView labelView;
    @Nullable
    protected final ImageView imageView;

    public DefaultViewHolder(@NonNull View itemView) {
        super(itemView);
        // Either lookup yields null when the layout lacks that id, so each view is bound only if
        // it is present.
        labelView = itemView.findViewById(R.id.imgly_item_label);
        imageView = itemView.findViewById(R.id.imgly_item_image);
    }

    @Override
    public void bindData(@Nullable BaseItem item) {
        if (item == null) {
            return;
        }
        if (labelView != null) {
            labelView.setText(item.getName());
        }
        if (imageView != null) {
            int resId = item.getThumbnailResId();
            // A resource id of 0 means none, so the bitmap is tried next; with no thumbnail at
            // all, setImageBitmap(null) clears an image left from an earlier bind.
            if (resId != 0) {
                imageView.setImageResource(resId);
            } else {
                Bitmap bitmap = item.hasThumbnail() ? item.getThumbnailBitmap() : null;
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
