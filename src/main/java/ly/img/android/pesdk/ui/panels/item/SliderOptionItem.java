package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

/**
 * An option that shows a value of the selected layer beside its action, such as the text colour
 * (option 3) or the background colour (option 4).
 */
public class SliderOptionItem extends ActionOptionItem {

    public static final Creator<SliderOptionItem> CREATOR = new Creator<SliderOptionItem>() {
        @Override
        public SliderOptionItem createFromParcel(Parcel source) {
            return new SliderOptionItem(source);
        }

        @Override
        public SliderOptionItem[] newArray(int size) {
            return new SliderOptionItem[size];
        }
    };

    private int optionValue;

    public SliderOptionItem(int buttonId, int optionValue) {
        super(buttonId);
        this.optionValue = optionValue;
    }

    protected SliderOptionItem(Parcel in) {
        super(in);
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
