/*
 * Builds option entries from an int button id, borrowing the name mapping of
 * ActionOptionItem.getItemType and choosing an icon with getOptionIcon, shown in the option_item
 * layout.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import resources.IconResources;
import common.ItemDefaults;
import ly.img.android.pesdk.backend.decoder.ImageSource;

public class OptionItem2 extends IntegerItem {


    public static final Creator<OptionItem2> CREATOR = new Creator<OptionItem2>() {
        @Override
        public OptionItem2 createFromParcel(Parcel source) {
            return new OptionItem2(source);
        }

        @Override
        public OptionItem2[] newArray(int size) {
            return new OptionItem2[size];
        }
    };

    public OptionItem2(int buttonId) {
        // The name lookup throws for ids outside 0 to 13, while the icon lookup accepts any id.
        // Example: id 10 gets option_icon_10, id 3 gets option_icon_default.
        super(buttonId, ActionOptionItem.getItemType(buttonId), ImageSource.create(getOptionIcon(buttonId)));
    }

    /**
     * Unlisted ids fall to option_icon_default instead of throwing, and id 9 uses the same
     * IconResources.option_icon_9 that ActionOptionItem gives button 9.
     */
    protected static int getOptionIcon(int id) {
        switch (id) {
            case 10:
                return IconResources.option_icon_10;
            case 7:
                return IconResources.option_icon_7;
            case 9:
                return IconResources.option_icon_9;
            case 6:
                return IconResources.option_icon_6;
            case 1:
                return IconResources.option_icon_1;
            case 0:
                return IconResources.option_icon_0;
            default:
                return IconResources.option_icon_default;
        }
    }

    @Override
    public int getLayout() {
        return ItemDefaults.option_item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected OptionItem2(Parcel in) {
        super(in);
    }

}
