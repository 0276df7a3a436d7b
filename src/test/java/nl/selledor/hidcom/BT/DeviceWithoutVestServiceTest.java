/*
 * Checks that connecting to a vest whose settings leave out the given service gives a connection
 * result that reports the services could not be found, with each typed line waiting for its
 * expected log text.
 */
package nl.selledor.hidcom.BT;

import java.util.Collections;

import org.junit.Test;

public class DeviceWithoutVestServiceTest {

    @Test
    public void aDeviceWithoutTheVestsServiceIsNotConnected() throws Exception {
        VestLink link = new VestLink(Collections.singletonMap("without", "18123C1E392546198486F5CA1B28D10A"));
        link.type("bleconnectserialport,/dev/ttyBLED112", "Successfully connected BLE112 module", 6000);
        link.type("blegetdevices", "Found 1 compattible devices:   CM1608", 8000);
        link.type("bleconnectdevice,CM1608", "Attempted connection request result: Couldn't find services", 8000);
    }
}
