/*
 * Builds non-selectable action buttons from an int button id: the id becomes the IntegerItem
 * value, getItemType maps it to a name resource and getSourceType to an icon shown as a static
 * thumbnail. getItemType is public and static because OptionItem2 reuses it for its names, so its
 * accepted ids, 0 to 13, bound both classes.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import resources.IconResources;
import resources.IdResources;
import common.ItemDefaults;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import text.TextDrawables;
import text.TextIds;

public class ActionOptionItem extends IntegerItem {


    public static final Creator<ActionOptionItem> CREATOR = new Creator<ActionOptionItem>() {
        @Override
        public ActionOptionItem createFromParcel(Parcel source) {
            return new ActionOptionItem(source);
        }

        @Override
        public ActionOptionItem[] newArray(int size) {
            return new ActionOptionItem[size];
        }
    };

    public ActionOptionItem(int buttonId) {
        // Ids outside 0 to 13 throw RuntimeException from getItemType before the super constructor
        // runs; every id inside that range passes.
        super(buttonId, getItemType(buttonId), ImageSource.create(getSourceType(buttonId)));
    }

    /**
     * Cases 11 and 12 take their names from IdResources while every other case uses TextIds; an
     * unlisted id falls out of the switch and reaches the throw.
     */
    public static int getItemType(int buttonId) {
        switch (buttonId) {
            case 7:
                return TextIds.option_name_7;
            case 6:
                return TextIds.option_name_6;
            case 3:
                return TextIds.option_name_3;
            case 2:
                return TextIds.option_name_2;
            case 0:
                return TextIds.option_name_0;
            case 4:
                return TextIds.option_name_4;
            case 1:
                return TextIds.option_name_1;
            case 5:
                return TextIds.option_name_5;
            case 8:
                return TextIds.option_name_8;
            case 9:
                return TextIds.option_name_9;
            case 10:
                return TextIds.option_name_10;
            case 11:
                return IdResources.option_name_11;
            case 12:
                return IdResources.option_name_12;
            case 13:
                return TextIds.option_name_13;
        }
        throw new RuntimeException();
    }

    private static int getSourceType(int buttonId) {
        // Only ids 2, 6, 7, 8, 9 and 13 set an icon; every other accepted id, such as 0, leaves
        // source at 0, which is passed on to ImageSource.create unchanged.
        int source = 0;
        switch (buttonId) {
            case 2:
                source = TextDrawables.action_icon_2;
                break;
            case 9:
                source = IconResources.option_icon_9;
                break;
            case 6:
                source = IconResources.action_icon_6;
                break;
            case 7:
                source = IconResources.action_icon_7;
                break;
            case 13:
                source = IconResources.action_icon_13;
                break;
            case 8:
                source = IconResources.action_icon_8;
                break;
        }
        return source;
    }

    @Override
    public Bitmap getThumbnailBitmap(int size) {
        return super.getThumbnailBitmap(ORIGINAL_THUMBNAIL_SIZE);
    }

    @Override
    public boolean hasStaticThumbnail() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return false;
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

    protected ActionOptionItem(Parcel in) {
        super(in);
    }

}
