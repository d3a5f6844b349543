/*
 * Keeps at most one sample per priority and folds them, in ascending priority, into a BigDecimal
 * average. add2 builds a changed copy of the sample set and swaps it in, and all public methods
 * share the instance lock. computeAverage starts from 0/1 and for each sample multiplies the
 * running numerator by the sample's weight before adding its target, while the denominator is the
 * product of all weights.
 */
package ly.img.android.pesdk.utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * WeightedAverage keeps samples, each a target and a weight, at most one per priority,
 * and combines them into a single value.
 *
 * To add a sample use {@link #add2(int, long, long)}.
 */
public class WeightedAverage {

    /**
     * DECIMAL32 keeps seven significant digits for every division.
     */
    final static private MathContext precision = MathContext.DECIMAL32;

    private TreeSet<WeightedSample> samples;

    public WeightedAverage() {
        this.samples = new TreeSet<>();
    }

    /**
     * Example: samples 6/2 then 9/3 give numerator 0·2+6 = 6 over 2, then 6·3+9 = 27 over 6, so
     * 4.5. With no samples the result is 0; a zero weight makes the division throw
     * ArithmeticException.
     */
    public synchronized BigDecimal computeAverage() {
        BigDecimal numerator = BigDecimal.ZERO;
        BigDecimal denominator = BigDecimal.ONE;

        BigDecimal tempSum;

        for (WeightedSample sample : samples) {
            tempSum = numerator.multiply(sample.denominator);
            numerator = tempSum.add(sample.numerator);

            denominator = denominator.multiply(sample.denominator);
        }

        return numerator.divide(denominator, precision);
    }

    public synchronized float getAverageFloat() {
        BigDecimal value = computeAverage();
        return value.floatValue();
    }

    public synchronized void clear() {
        samples.clear();
    }

    /**
     * Adds a sample. All samples of higher priority are dropped; a sample of equal priority
     * is only replaced if the new target / weight ratio is greater.
     */
    public synchronized void add2(int priority, long weight, long target) {
        WeightedSample nextSample = new WeightedSample(target, weight, priority);

        // Changes are made on a copy, so an early return leaves the current samples untouched.
        TreeSet<WeightedSample> nextSamples = new TreeSet<>(samples);

        List<WeightedSample> candidatesForDeletion = new ArrayList<>();

        for (WeightedSample sample : nextSamples) {
            if (sample.priority > priority) {
                candidatesForDeletion.add(sample);
            } else if (sample.priority == priority) {
                if (sample.isSurpassedBy(nextSample)) {
                    candidatesForDeletion.add(sample);
                } else {
                    // An existing sample of the same priority whose ratio is equal or higher wins,
                    // and the new sample is discarded.
                    return;
                }
            }
        }

        nextSamples.removeAll(candidatesForDeletion);
        nextSamples.add(nextSample);

        this.samples = nextSamples;
    }

    private class WeightedSample implements Comparable<WeightedSample> {
        int priority;
        BigDecimal numerator;
        BigDecimal denominator;

        public WeightedSample(long target, long weight, int priority) {
            this.priority = priority;
            this.numerator = new BigDecimal(target);
            this.denominator = new BigDecimal(weight);
        }

        @Override
        public int compareTo(WeightedSample other) {
            // Ordering and equality use only priority, which is why the TreeSet holds at most one
            // sample per priority.
            return this.priority - other.priority;
        }

        /**
         * BigDecimal.max returns this value when both compare equal, so the result is true only
         * when other's ratio is strictly greater; e.g. 10/4 = 2.5 is surpassed by 9/3 = 3.
         */
        public boolean isSurpassedBy(WeightedSample other) {
            BigDecimal target1 = this.numerator.divide(this.denominator, precision);
            BigDecimal target2 = other.numerator.divide(other.denominator, precision);

            BigDecimal max = target1.max(target2);

            return max.equals(target2) && !max.equals(target1);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final WeightedSample other = (WeightedSample) obj;
            return this.priority == other.priority;
        }

        @Override
        public int hashCode() {
            return priority;
        }
    }
}
