/*
 * A ColorItem that uses the separatorItem layout and DefaultViewHolder instead of ColorViewHolder,
 * and that cannot be selected. Its colour is set to 0 when it is built. ColorItem.equals compares
 * only class and colour, so any two separators built this way are equal, whatever their names.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import common.ItemDefaults;
import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * A line between the colours of a colour list; it has no colour of its own and can't be chosen.
 */
public class SeparatorItem extends ColorItem {

    public static final Creator<SeparatorItem> CREATOR = new Creator<SeparatorItem>() {
        @Override
        public SeparatorItem createFromParcel(Parcel in) {
            return new SeparatorItem(in);
        }

        @Override
        public SeparatorItem[] newArray(int size) {
            return new SeparatorItem[size];
        }
    };

    public SeparatorItem(@StringRes int name) {
        super(name, new ColorAsset(0));
    }

    protected SeparatorItem(Parcel in) {
        super(in);
    }

    @Override
    public int getLayout() {
        return ItemDefaults.separatorItem;
    }

    @NonNull
    @Override
    public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
