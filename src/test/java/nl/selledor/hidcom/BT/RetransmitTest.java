/*
 * Checks that a frame the vest never acknowledges is resent ten times before the program gives up,
 * and that the retransmit timeouts grow. The log is captured before connecting, and connect must
 * finish before the file command, which may take up to 30 seconds to reach the give-up message.
 */
package nl.selledor.hidcom.BT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class RetransmitTest {

    @Test
    public void aFrameTheVestDoesNotAckIsSentAgainWithBackOffTenTimes() throws Exception {
        // this vest ACKs no file handler frame (type 32)
        VestLink link = new VestLink(Collections.singletonMap("noack", "32"));
        Files.write(new File(link.flash, "notes.txt").toPath(), "hello".getBytes());
        link.connect();
        assertTrue(link.log.waitFor("PAH cleanup call", 3000));

        link.type("clearfile,notes.txt", "Reached max number of retries!", 30000);
        assertEquals(10, link.log.count("Resend message"));
        // The RTO values are read in log order, and each must be at least the one before; the last
        // must also exceed the first, so a timeout that never changes fails.
        Matcher rto = Pattern.compile("TIMEOUT! after RTO: (\\d+)").matcher(String.join("\n", link.log.lines()));
        int first = -1;
        int previous = 0;
        while (rto.find()) {
            int millis = Integer.parseInt(rto.group(1));
            assertTrue(millis >= previous);
            first = first < 0 ? millis : first;
            previous = millis;
        }
        assertTrue("backed off", previous > first);
    }
}
