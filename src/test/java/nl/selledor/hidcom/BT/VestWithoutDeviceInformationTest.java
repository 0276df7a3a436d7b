/*
 * Checks that when the vest settings leave out the given service, connecting still works and the
 * battery reply still arrives, so the UDP battery query answers 87 after the first battery update.
 */
package nl.selledor.hidcom.BT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class VestWithoutDeviceInformationTest {

    @Test
    public void theVestsRepliesArriveWithoutTheDeviceInformationService() throws Exception {
        VestLink link = new VestLink(Collections.singletonMap("without", "180A"));
        link.connect();
        assertTrue(link.log.waitFor("Battery update", 3000));
        byte[] command = "?getbatterystatus".getBytes();
        assertEquals("?getbatterystatus,87", new String(link.program.getComBridge().getUDPServer().checkCommando(command, command.length)));
    }
}
