/*
 * Describes a non-selectable sticker option entry with an id, a name and a thumbnail, drawn with
 * the sticker_option_item layout. fromConfig offers a shortcut that builds one straight from a
 * StickerAsset.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.StickerAsset;
import sticker.StickerLayouts;

public class OptionItem extends KeyedItem {


    public static final Creator<OptionItem> CREATOR = new Creator<OptionItem>() {
        @Override
        public OptionItem createFromParcel(Parcel source) {
            return new OptionItem(source);
        }

        @Override
        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };

    public OptionItem(String id, int name, ImageSource thumbNail) {
        super(id, name, thumbNail);
    }

    public OptionItem(String id, String name, ImageSource thumbNail) {
        super(id, name, thumbNail);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public int getLayout() {
        return StickerLayouts.sticker_option_item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected OptionItem(Parcel in) {
        super(in);
    }

    /**
     * Takes the asset's id as the key and its sticker source as the thumbnail, and always passes
     * an empty string as the name, so the string-name constructor is the one used.
     */
    public static OptionItem fromConfig(StickerAsset stickerItem) {
        return new OptionItem(stickerItem.getId(), "", stickerItem.getStickerSource());
    }
}
