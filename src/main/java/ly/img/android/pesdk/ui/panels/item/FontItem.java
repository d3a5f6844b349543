/*
 * Describes one selectable font entry keyed by a string and named by the font name, bound to
 * FontViewHolder. It reads and sets the isDirty field it inherits, and defines equality by exact
 * class and key.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import config.ConfigKey;
import ly.img.android.pesdk.backend.model.config.FontConfig;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.FontViewHolder;
import text.FontLayouts;

public class FontItem extends KeyedItem {


    public static final Creator<FontItem> CREATOR = new Creator<FontItem>() {
        @Override
        public FontItem createFromParcel(Parcel source) {
            return new FontItem(source);
        }

        @Override
        public FontItem[] newArray(int size) {
            return new FontItem[size];
        }
    };

    public FontItem(String key, String fontName) {
        super(key, fontName);
    }

    /**
     * @return the id of the FontConfig this item stands for
     */
    public String getFontId() {
        return getKey();
    }

    /**
     * @return the configured font of this item
     */
    public FontConfig resolveFont(ConfigKey<FontConfig> fonts) {
        return getConfig(fonts);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayout() {
        return FontLayouts.font_item;
    }

    @Override
    @NonNull
    public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
        return FontViewHolder.class;
    }

    @Override
    public boolean isDirty() {
        return isDirty;
    }

    @Override
    public void setDirtyFlag(boolean dirty) {
        isDirty = dirty;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected FontItem(Parcel in) {
        super(in);
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal only when they are the same class and their keys match, two null
        // keys counting as a match; so a FontItem and a FontPreviewItem with the same key are not
        // equal.
        return this == o || !(o == null || getClass() != o.getClass()) && (key != null ? key.equals(((FontItem) o).key) : ((FontItem) o).key == null);
    }

    @Override
    public int hashCode() {
        // Uses the key alone, consistent with equals; a null key hashes to 0.
        return key != null ? key.hashCode() : 0;
    }


}
