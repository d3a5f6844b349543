/*
 * Variant of FontItem that keeps its key, dirty flag and key-based equality but swaps in the
 * font_preview_item layout and FontPreviewViewHolder.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.FontPreviewViewHolder;
import text.FontLayouts;

public class FontPreviewItem extends FontItem {


    public static final Creator<FontPreviewItem> CREATOR = new Creator<FontPreviewItem>() {
        @Override
        public FontPreviewItem createFromParcel(Parcel source) {
            return new FontPreviewItem(source);
        }

        @Override
        public FontPreviewItem[] newArray(int size) {
            return new FontPreviewItem[size];
        }
    };

    /**
     * Equality inherited from FontItem also compares classes, so this item never equals a plain
     * FontItem with the same key.
     */
    public FontPreviewItem(String key, String fontName) {
        super(key, fontName);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayout() {
        return FontLayouts.font_preview_item;
    }

    @Override
    @NonNull
    public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
        return FontPreviewViewHolder.class;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads back only the FontItem state, as writeToParcel here adds nothing.
     */
    protected FontPreviewItem(Parcel in) {
        super(in);
    }

}
