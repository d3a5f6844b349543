/*
 * A selectable colour-list entry that pairs a name resource with a ColorAsset, bound by
 * ColorViewHolder with the colorItem layout. setColor can replace the colour. In a Parcel the base
 * fields come first and the asset after them.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import common.ItemDefaults;
import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

/**
 * A named colour of a colour list. Two colour items are equal when they have the same class and
 * colour.
 */
public class ColorItem extends BaseItem {

    public static final Creator<ColorItem> CREATOR = new Creator<ColorItem>() {
        @Override
        public ColorItem createFromParcel(Parcel in) {
            return new ColorItem(in);
        }

        @Override
        public ColorItem[] newArray(int size) {
            return new ColorItem[size];
        }
    };

    @NonNull
    private ColorAsset data;

    public ColorItem(@StringRes int name, @NonNull ColorAsset data) {
        super(name);
        this.data = data;
    }

    protected ColorItem(Parcel in) {
        super(in);
        // Read after the base fields, in the same order writeToParcel writes them.
        data = in.readParcelable(ColorAsset.class.getClassLoader());
    }

    @NonNull
    public ColorAsset getData() {
        return data;
    }

    /**
     * Builds a new ColorAsset instead of changing the old one, so whoever holds the previous asset
     * keeps its colour.
     */
    public void setColor(@ColorInt int color) {
        data = new ColorAsset(color);
    }

    @Override
    public int getLayout() {
        return ItemDefaults.colorItem;
    }

    @NonNull
    @Override
    public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
        return ColorViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(data, flags);
    }

    @Override
    public boolean equals(Object o) {
        // The exact class must match, so a ColorNoneItem never equals a plain ColorItem of the
        // same colour. The name plays no part in equality.
        return o != null && o.getClass() == getClass() && ((ColorItem) o).data.equals(data);
    }

    @Override
    public int hashCode() {
        // Hashes only the asset, which matches what equals compares.
        return data.hashCode();
    }
}
