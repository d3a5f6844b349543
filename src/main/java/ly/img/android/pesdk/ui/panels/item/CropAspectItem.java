/*
 * A selectable keyed entry with a name resource and a thumbnail, drawn with the default layout and
 * DefaultViewHolder. It adds no fields, so parceling writes and reads only what KeyedItem holds.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import common.ItemDefaults;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * An entry of the transform tool's list: its key is the id of a CropAspect, or an action such as
 * "imgly_crop_reset".
 */
public class CropAspectItem extends KeyedItem {

    public static final Creator<CropAspectItem> CREATOR = new Creator<CropAspectItem>() {
        @Override
        public CropAspectItem createFromParcel(Parcel source) {
            return new CropAspectItem(source);
        }

        @Override
        public CropAspectItem[] newArray(int size) {
            return new CropAspectItem[size];
        }
    };

    /**
     * The key string tells the click handler which entry was chosen; this class itself never reads
     * it.
     */
    public CropAspectItem(String key, int name, ImageSource thumbnail) {
        super(key, name, thumbnail);
    }

    protected CropAspectItem(Parcel in) {
        super(in);
    }

    @Override
    @NonNull
    public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    /**
     * Selectable, so the list can mark the entry that was chosen.
     */
    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayout() {
        return ItemDefaults.defaultLayout;
    }
}
