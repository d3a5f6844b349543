package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An entry of an ItemListSection: a keyed item, or itself a section, so sections form a tree.
 */
public abstract class SectionItem extends KeyedItem {

    protected SectionItem(String key, String name, ImageSource thumbnailSource) {
        super(key, name, thumbnailSource);
    }

    protected SectionItem(Parcel in) {
        super(in);
    }
}
