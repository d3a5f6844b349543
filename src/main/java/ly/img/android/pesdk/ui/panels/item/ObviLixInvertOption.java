/*
 * An ImageToggleItem built with the ic_invert icon and the default layout. It adds one boolean
 * flag, inverted, which starts false and is changed only through setInverted. The flag is written
 * to the parcel after the base fields, as an int.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import common.ItemDefaults;
import resources.IconResources;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import obvilix.ObviLixIds;

/**
 * The option that inverts the text design (text cut out of its colour); shows whether it is on.
 */
public class ObviLixInvertOption extends ImageToggleItem {

    public static final Creator<ObviLixInvertOption> CREATOR = new Creator<ObviLixInvertOption>() {
        @Override
        public ObviLixInvertOption createFromParcel(Parcel source) {
            return new ObviLixInvertOption(source);
        }

        @Override
        public ObviLixInvertOption[] newArray(int size) {
            return new ObviLixInvertOption[size];
        }
    };

    private boolean inverted = false;

    public ObviLixInvertOption(int id) {
        super(id, ObviLixIds.option_invert, ImageSource.create(IconResources.ic_invert), true, ItemDefaults.defaultLayout);
    }

    protected ObviLixInvertOption(Parcel in) {
        super(in);
        // A stored 1 reads as true; any other stored value reads as false.
        inverted = in.readInt() == 1;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as 1 or 0 to match the read in the parcel constructor.
        dest.writeInt(inverted ? 1 : 0);
    }
}
