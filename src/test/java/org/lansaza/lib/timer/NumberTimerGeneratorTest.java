/*
 * Ticks number generators in sequence and random modes and reads their values, checking
 * wraparound, the random range, and that a value holds within its interval.
 */
package org.lansaza.lib.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class NumberTimerGeneratorTest {

    @Test
    public void sequenceWrapsAndRandomStaysInRange() {
        // An interval of 0 lets every tick move on, over the range 1..3.
        NumberTimerGenerator seq = new NumberTimerGenerator(0, NumberTimerGenerator.NumberMode.SEQ, 1, 3);
        List<Long> values = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            seq.tick(null);
            values.add(seq.getValue());
        }
        // The first tick already gives 2, and 3 wraps back to 1.
        assertEquals(Arrays.asList(2L, 3L, 1L, 2L), values);

        NumberTimerGenerator rnd = new NumberTimerGenerator(0, NumberTimerGenerator.NumberMode.RANDOM, 5, 8);
        HashSet<Long> seen = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            rnd.tick(null);
            long v = rnd.getValue();
            // Both ends count: 5 and 8 are allowed, and the 200 draws must show all four values.
            assertTrue(v >= 5 && v <= 8);
            seen.add(v);
        }
        assertEquals(4, seen.size());
    }

    @Test
    public void valueHoldsUntilTheIntervalPasses() {
        // With an interval of 3600, a second tick right after the first keeps the value.
        NumberTimerGenerator seq = new NumberTimerGenerator(3600, NumberTimerGenerator.NumberMode.SEQ, 1, 100);
        seq.tick(null);
        long first = seq.getValue();
        seq.tick(null);
        assertEquals(first, (long) seq.getValue());
    }
}
