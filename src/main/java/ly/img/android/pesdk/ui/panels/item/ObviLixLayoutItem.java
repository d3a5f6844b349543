/*
 * A selectable keyed list entry shown with the static_thumbnail_item layout. Its key also serves
 * as the lookup key for the configuration the item stands for. It adds no fields to its parcel.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

import app.obvilix.TextLayoutConfig;
import common.ItemDefaults;
import config.ConfigKey;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * One text design of the layout list, keyed by the id of its TextLayoutConfig.
 */
public class ObviLixLayoutItem extends KeyedItem {

    public static final Creator<ObviLixLayoutItem> CREATOR = new Creator<ObviLixLayoutItem>() {
        @Override
        public ObviLixLayoutItem createFromParcel(Parcel source) {
            return new ObviLixLayoutItem(source);
        }

        @Override
        public ObviLixLayoutItem[] newArray(int size) {
            return new ObviLixLayoutItem[size];
        }
    };

    public ObviLixLayoutItem(String id, @StringRes int name, ImageSource thumbnail) {
        super(id, name, thumbnail);
    }

    protected ObviLixLayoutItem(Parcel in) {
        super(in);
    }

    /**
     * @return the configured design of this item, or null
     */
    public TextLayoutConfig findConfig(ConfigKey<TextLayoutConfig> configs) {
        // Passes the given ConfigKey to the inherited getConfig, which does the lookup for this
        // item.
        return getConfig(configs);
    }

    @Override
    public int getLayout() {
        return ItemDefaults.static_thumbnail_item;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
