/*
 * A selectable keyed entry with a name resource and a thumbnail, drawn with the
 * static_thumbnail_item layout, as ObviLixLayoutItem is. Its parcel carries only KeyedItem's
 * fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import common.ItemDefaults;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An overlay of the overlay list: its key is the id of the OverlayAsset it stands for.
 */
public class OverlayItem extends KeyedItem {

    public static final Creator<OverlayItem> CREATOR = new Creator<OverlayItem>() {
        @Override
        public OverlayItem createFromParcel(Parcel source) {
            return new OverlayItem(source);
        }

        @Override
        public OverlayItem[] newArray(int size) {
            return new OverlayItem[size];
        }
    };

    public OverlayItem(String id, int name, ImageSource thumbnail) {
        super(id, name, thumbnail);
    }

    protected OverlayItem(Parcel in) {
        super(in);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayout() {
        return ItemDefaults.static_thumbnail_item;
    }
}
