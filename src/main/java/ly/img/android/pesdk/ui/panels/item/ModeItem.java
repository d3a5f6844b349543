/*
 * Describes a mode button with an int value, a name resource and a fixed thumbnail, using the
 * static thumbnail layout.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import common.ItemDefaults;
import ly.img.android.pesdk.backend.decoder.ImageSource;

public class ModeItem extends IntegerItem {


    public static final Creator<ModeItem> CREATOR = new Creator<ModeItem>() {
        @Override
        public ModeItem createFromParcel(Parcel source) {
            return new ModeItem(source);
        }

        @Override
        public ModeItem[] newArray(int size) {
            return new ModeItem[size];
        }
    };

    public ModeItem(int value, int name, ImageSource thumbNail) {
        super(value, name, thumbNail);
    }

    @Override
    public boolean hasStaticThumbnail() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        // Selectability depends on the stored value: only values 3 and 4 return true, so an item
        // built with value 1 or 5 reports false.
        return value == 4 || value == 3;
    }

    @Override
    public int getLayout() {
        return ItemDefaults.static_thumbnail_item;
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
     * Reads only IntegerItem state, so the value checked by isSelectable must be restored there.
     */
    protected ModeItem(Parcel in) {
        super(in);
    }
}
