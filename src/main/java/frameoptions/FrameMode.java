package frameoptions;

/**
 * What the slider of the frame option panel edits. The value is the id of the option item that
 * chooses the mode; minValue and maxValue are the slider's range.
 */
public enum FrameMode {
    NONE(-1, 0f, 1f),
    WIDTH(3, 0.01f, 0.5f),
    OPACITY(4, 0f, 1f);

    public final int value;
    public final float minValue;
    public final float maxValue;

    FrameMode(int value, float minValue, float maxValue) {
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
}
