/*
 * An IntegerItem with the option_color name and the default option icon that carries an extra int,
 * optionValue, next to its id. The value is set by the constructor or through setValue. It is
 * written to the parcel after IntegerItem's fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import obvilix.ObviLixIds;
import resources.IconResources;

/**
 * The colour option of the text design: holds the colour of the selected design beside its id.
 */
public class SliderOption extends IntegerItem {

    public static final Creator<SliderOption> CREATOR = new Creator<SliderOption>() {
        @Override
        public SliderOption createFromParcel(Parcel source) {
            return new SliderOption(source);
        }

        @Override
        public SliderOption[] newArray(int size) {
            return new SliderOption[size];
        }
    };

    private int optionValue;

    public SliderOption(int id, int optionValue) {
        super(id, ObviLixIds.option_color, ImageSource.create(IconResources.option_icon_default));
        this.optionValue = optionValue;
    }

    protected SliderOption(Parcel in) {
        super(in);
        // Must be read after super(in) to match the order writeToParcel uses.
        optionValue = in.readInt();
    }

    public int getOptionValue() {
        return optionValue;
    }

    public void setValue(int optionValue) {
        this.optionValue = optionValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(optionValue);
    }
}
