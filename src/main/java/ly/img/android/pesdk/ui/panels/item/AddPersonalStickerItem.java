/*
 * Sticker list entry for adding a personal sticker. It uses its own layout and the default view
 * holder, and it is never selectable. Its key, name and thumbnail are stored and parceled by
 * KeyedItem and BaseItem. CREATOR rebuilds it through the protected Parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

import stickerui.ListLayouts;
import sticker.StickerIds;

import resources.IconResources;

public class AddPersonalStickerItem extends KeyedItem {

    /**
     * Parcelable rebuilds instances through this static CREATOR, which calls the protected Parcel
     * constructor.
     */
    public static final Creator<AddPersonalStickerItem> CREATOR = new Creator<AddPersonalStickerItem>() {
        @Override
        public AddPersonalStickerItem createFromParcel(Parcel in) {
            return new AddPersonalStickerItem(in);
        }

        @Override
        public AddPersonalStickerItem[] newArray(int size) {
            return new AddPersonalStickerItem[size];
        }
    };

    public AddPersonalStickerItem(String key, int nameResId, ImageSource thumbnailSource) {
        super(key, nameResId, thumbnailSource);
    }

    @Override
    public int getLayout() {
        return ListLayouts.addPersonalStickerItem;
    }

    @NonNull
    @Override
    public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    /**
     * Always false, unlike BlendModeItem, FolderItem and IntegerItem, which return true.
     */
    public boolean isSelectable() {
        return false;
    }

    /**
     * Uses a fixed key. The label resource is resolved to a string at construction, through
     * KeyedItem's resource-id constructor.
     */
    public AddPersonalStickerItem() {
        this("imgly_add_personal_sticker", StickerIds.addPersonalStickerLabel,
                ImageSource.create(IconResources.addPersonalSticker));
    }

    /**
     * Reads the fields in the order KeyedItem and BaseItem wrote them.
     */
    protected AddPersonalStickerItem(Parcel in) {
        super(in);
    }
}
