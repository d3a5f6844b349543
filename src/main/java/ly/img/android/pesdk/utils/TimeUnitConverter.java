package ly.img.android.pesdk.utils;

import java.util.concurrent.TimeUnit;

/**
 * Converts a duration between time units; a conversion to a coarser unit truncates (1.5 s gives
 * 1 s).
 */
public final class TimeUnitConverter {

    private TimeUnitConverter() {
    }

    public static long convert(long duration, TimeUnit from, TimeUnit to) {
        return to.convert(duration, from);
    }

    public static long convertInt(int duration, TimeUnit from, TimeUnit to) {
        return to.convert(duration, from);
    }
}
