/*
 * Describes one selectable filter entry in an item list: it keeps the key and name handled by
 * KeyedItem, binds to ImageFilterViewHolder, and picks between a plain filter layout and a
 * folder-subitem layout by flavour. Parceling adds nothing beyond the KeyedItem state.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import filter.FilterLayouts;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

public class ImageFilterItem extends KeyedItem {


    /**
     * Android uses this creator to rebuild items from a Parcel, calling the protected Parcel
     * constructor, which reads back only what super.writeToParcel wrote.
     */
    public static final Creator<ImageFilterItem> CREATOR = new Creator<ImageFilterItem>() {
        @Override
        public ImageFilterItem createFromParcel(Parcel source) {
            return new ImageFilterItem(source);
        }

        @Override
        public ImageFilterItem[] newArray(int size) {
            return new ImageFilterItem[size];
        }
    };

    public ImageFilterItem(String key, int itemType) {
        super(key, itemType);
    }

    public ImageFilterItem(String key, String name) {
        super(key, name);
    }

    protected ImageFilterItem(Parcel in) {
        super(in);
    }

    @Override
    @NonNull
    public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
        return ImageFilterViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayout() {
        return FilterLayouts.filter_item;
    }

    /**
     * Only the exact string FLAVOR_OPTION_LIST_FOLDER_SUBITEM selects the subitem layout; any
     * other flavour gets filter_item, and a null flavour throws NullPointerException from equals.
     */
    @Override
    public int getLayout(String flavour) {
        if (flavour.equals("FLAVOR_OPTION_LIST_FOLDER_SUBITEM")) {
            return FilterLayouts.filter_folder_subitem;
        }
        return FilterLayouts.filter_item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
