package ly.img.android.pesdk.utils;

import java.math.BigDecimal;

public class DecimalThreshold {

    BigDecimal value;

    private DecimalThreshold(BigDecimal value) {
        this.value = value;
    }

    /**
     *  creates a new threshold that evaluates if something  is greater than or equal to the given
     *  value
     * @param value a big decimal that represents the threshold
     * @return a new threshold
     */
    public static DecimalThreshold of(BigDecimal value) {
        return new DecimalThreshold(value);
    }

    /**
     * test if a given value is greater than or equal to this threshold
     * @param value big decimal that should at least match this threshold
     * @return true iff value is `>=` then threshold
     */
    public boolean isAtLeast(BigDecimal value) {
        // min(value) equals the threshold exactly when value >= threshold. compareTo ignores
        // scale, so 5.00 meets 5. A null on either side gives false.
        return this.value != null && value != null && this.value.min(value).compareTo(this.value) == 0;
    }
}
