/*
 * Checks WeightedQueue's draw by weight through pickIndex and its removal of each entry that
 * pollRandom returns.
 */
package app.dictionary2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class WeightedQueueTest {
    @Test
    public void picksByWeightAndPollsEachEntryOnce() {
        WeightedQueue queue = new WeightedQueue();
        queue.addWeighted("a", 1);
        queue.addWeighted("b", 3);
        queue.addWeighted("z", 0);
        int[] hits = new int[3];
        for (int i = 0; i < 4000; i++) {
            hits[queue.pickIndex()]++;
        }
        assertEquals(0, hits[2]);
        // Entry a weighs 1 of a total of 4, so it should get about 1000 of 4000 draws; the 800 to
        // 1200 window keeps random spread from failing the test.
        assertTrue("a drawn " + hits[0] + " times of 4000", hits[0] > 800 && hits[0] < 1200);

        assertEquals(new HashSet<>(Arrays.asList("a", "b")),
                new HashSet<>(Arrays.asList(queue.pollRandom(), queue.pollRandom())));
        // Zero-weight z comes out only after a and b are gone, and the empty queue then gives
        // null.
        assertEquals("z", queue.pollRandom());
        assertNull(queue.pollRandom());
    }
}
