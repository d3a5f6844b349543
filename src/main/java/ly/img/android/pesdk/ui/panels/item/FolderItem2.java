/*
 * Groups a list of keyed items under one folder entry with its own key, name and thumbnail,
 * wrapping the list in an IdentifiedItemList so members can be found by key. The opened flag lives
 * in memory only; parceling writes the superclass state and then the item list, and the Parcel
 * constructor reads them back in that same order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

import common.ItemDefaults;
import app.itemlist.IdentifiedItemList;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.FolderViewHolder;

public class FolderItem2<T extends KeyedItem> extends KeyedItem {


    private IdentifiedItemList<T> items;

    /**
     * Not written to the Parcel, so a restored folder always starts closed.
     */
    private boolean opened = false;

    public FolderItem2(String key, int name, ImageSource thumbnail, List<T> items) {
        super(key, name, thumbnail);

        // The given list is wrapped in a new IdentifiedItemList rather than stored as passed.
        this.items = new IdentifiedItemList<T>(items);
    }

    public FolderItem2(String key, String name, ImageSource thumbnail, List<T> items) {
        super(key, name, thumbnail);

        this.items = new IdentifiedItemList<T>(items);
    }

    public IdentifiedItemList<T> getItems() {
        return items;
    }

    public int getItemCount() {
        // Treats a null list as empty and returns 0.
        return items == null ? 0 : items.size();
    }

    @Override
    @NonNull
    public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
        return FolderViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayout() {
        return ItemDefaults.folder_item;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    /*
     * ------------------- Parcelable ----------------------------------------------------------------------------------------------
     *
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Must stay after super.writeToParcel, because the Parcel constructor reads the super
        // state first and the list second.
        dest.writeList(this.items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected FolderItem2(Parcel in) {
        super(in);

        this.items = IdentifiedItemList.fromParcel(in, KeyedItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<FolderItem2> CREATOR = new Parcelable.Creator<FolderItem2>() {
        @Override
        public FolderItem2 createFromParcel(Parcel source) {
            return new FolderItem2(source);
        }

        @Override
        public FolderItem2[] newArray(int size) {
            return new FolderItem2[size];
        }
    };

    public boolean containsItem(KeyedItem item) {
        // Membership is decided by key alone: any item whose getKey matches an entry counts, and a
        // null item throws NullPointerException.
        return getItems().getById(item.getKey()) != null;
    }
}
