/*
 * Robolectric tests for NetUtils helpers: canonical host names and IPv6 parsing, offset range
 * checks, splitting long log messages, and small file, time and network helpers. Robolectric
 * supplies Log, ConnectivityManager and SkApplication.instance.
 */
package app.adapter.listeners;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.base.SkApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    static String host(String input) {
        return NetUtils.toCanonicalHost(input);
    }

    static boolean parses(String input) {
        return NetUtils.parseIpv6Address(input, 0, input.length()) != null;
    }

    @Test
    public void canonicalHostsAndIpv6Parsing() {
        // The longest run of zeros is compressed: 0:0:0 beats the earlier 0:0, giving 1:0:0:2::3.
        assertEquals("1:0:0:2::3", host("1:0:0:2:0:0:0:3"));
        assertEquals("::1", host("[::1]"));
        assertEquals("1::", host("1:0:0:0:0:0:0:0"));
        assertEquals("1.2.3.4", host("::ffff:1.2.3.4"));
        assertEquals("example.com", host("Example.COM"));
        assertNull(host("a b"));
        assertNull(host("1:2"));
        assertTrue(parses("::"));
        assertTrue(parses("1:2:3:4:5:6:7:8"));
        assertTrue(parses("1:2:3:4:5:6:1.2.3.4"));
        // Each bad input breaks one rule: a lone leading colon, two ::, nine groups, a five-digit
        // group, seven groups without ::, an IPv4 tail that is short, zero-padded or out of range,
        // an IPv4 tail that makes nine groups, or a stray character.
        for (String bad : new String[]{":1", "1::2::3", "1:2:3:4:5:6:7:8:9", "12345::", "1:2:3:4:5:6:7", "::1.2.3", "::01.2.3.4", "::256.1.1.1", "1:2:3:4:5:6:7:1.2.3.4", "1;2::"}) {
            assertFalse(bad, parses(bad));
        }
    }

    @Test
    public void offsetAndCountMustFitTheSize() {
        NetUtils.checkOffsetAndCount(10, 8, 2);
        NetUtils.checkOffsetAndCount(10, 10, 0);
        // The last case adds 1 to Long.MAX_VALUE, which overflows a plain offset + count sum; it
        // must still be rejected.
        for (long[] bad : new long[][]{{10, 8, 3}, {10, -1, 1}, {10, 1, -1}, {10, 11, 0}, {Long.MAX_VALUE, 1, Long.MAX_VALUE}}) {
            assertThrows(ArrayIndexOutOfBoundsException.class, () -> NetUtils.checkOffsetAndCount(bad[0], bad[1], bad[2]));
        }
    }

    @Test
    public void longMessagesAreLoggedInPiecesPerLine() {
        ShadowLog.clear();
        // Priority 5 is Log.WARN. The 9000-character line is cut into pieces of 4000, 4000 and
        // 1000, the blank line is logged as an empty message, and then "end" is logged.
        NetUtils.logLongMessage(5, String.join("", Collections.nCopies(9000, "x")) + "\n\nend", null);
        List<Integer> lengths = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OkHttp")) {
            assertEquals(Log.WARN, item.type);
            lengths.add(item.msg.length());
        }
        assertEquals(Arrays.asList(4000, 4000, 1000, 0, 3), lengths);
    }

    @Test
    public void smallHelpers() {
        assertEquals("02:05", NetUtils.formatDuration(125));
        assertEquals("05:00", NetUtils.formatDuration(300));
        assertNull(NetUtils.readUserFile("nothing.a"));
        // The second write replaces the first, and the read drops the trailing newline.
        NetUtils.writeUserFile("dir/x.a", "line1\nline2");
        NetUtils.writeUserFile("dir/x.a", "{\"a\":1}\n");
        assertEquals("{\"a\":1}", NetUtils.readUserFile("dir/x.a"));
        int open = TestSupport.openFiles();
        // 200 reads that open fewer than 100 new files show that each read closes its file.
        for (int i = 0; i < 200; i++) {
            NetUtils.readUserFile("dir/x.a");
        }
        assertTrue(TestSupport.openFiles() < open + 100);
        assertTrue(NetUtils.isNetworkAvailable());
        ConnectivityManager cm = (ConnectivityManager) SkApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isNetworkAvailable reports false.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetUtils.isNetworkAvailable());
    }
}
