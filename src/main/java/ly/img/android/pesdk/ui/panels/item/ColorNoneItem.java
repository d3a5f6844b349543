/*
 * A ColorItem preset to Color.TRANSPARENT. ColorItem.equals compares classes exactly, so this item
 * stays distinct from an ordinary ColorItem that holds a transparent colour.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Color;
import android.os.Parcel;

import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.model.config.ColorAsset;

/**
 * The colour entry that stands for no colour (transparent).
 */
public class ColorNoneItem extends ColorItem {

    public static final Creator<ColorNoneItem> CREATOR = new Creator<ColorNoneItem>() {
        @Override
        public ColorNoneItem createFromParcel(Parcel in) {
            return new ColorNoneItem(in);
        }

        @Override
        public ColorNoneItem[] newArray(int size) {
            return new ColorNoneItem[size];
        }
    };

    public ColorNoneItem(@StringRes int name) {
        super(name, new ColorAsset(Color.TRANSPARENT));
    }

    protected ColorNoneItem(Parcel in) {
        // Adds no fields, so the parcel holds only ColorItem's data.
        super(in);
    }
}
