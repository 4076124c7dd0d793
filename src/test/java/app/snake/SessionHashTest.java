/*
 * Checks that SessionHash keeps a 32-digit hex hash of its seed, that the hash changes only when
 * refreshHash is called, and that equal seeds give equal hashes. It also checks that
 * foodPerSegment rises by six for every 250 segments.
 */
package app.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionHashTest {

    @Test
    public void theHashMatchesOnlyAfterTheSeedIsRefreshed() {
        SessionHash session = new SessionHash();
        assertTrue(session.hash.matches("[0-9a-f]{32}"));
        assertEquals(session.computeHash(), session.hash);
        // Changing the seed alone leaves the stored hash stale until refreshHash runs.
        session.seed = 41;
        assertNotEquals(session.computeHash(), session.hash);
        session.refreshHash();
        assertEquals(session.computeHash(), session.hash);
        SessionHash other = new SessionHash();
        other.seed = 41;
        other.refreshHash();
        assertEquals(session.hash, other.hash);
    }

    @Test
    public void growthNeedsSixMoreFoodsEveryTwoHundredFiftySegments() {
        SessionHash session = new SessionHash();
        // Worked values: 5 and 249 fall in the first band and give 6, 250 gives 12 and 500 gives
        // 18, that is, 6 times (segments / 250 + 1).
        assertEquals(6, session.foodPerSegment(5));
        assertEquals(6, session.foodPerSegment(249));
        assertEquals(12, session.foodPerSegment(250));
        assertEquals(18, session.foodPerSegment(500));
    }
}
