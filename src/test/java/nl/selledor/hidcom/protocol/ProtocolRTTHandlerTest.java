/*
 * Walks ProtocolRTTHandler's static timeout state through one sequence of calls, so each expected
 * value depends on every call before it.
 */
package nl.selledor.hidcom.protocol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProtocolRTTHandlerTest {

    @Test
    public void retransmitTimeoutRules() {
        // 92 payload bytes count as 100 with the header
        assertEquals("before any sample", 2000, ProtocolRTTHandler.getRTO(92));
        // A 500 ms sample on 100 bytes is 5 ms a byte. The expected 1500 shows the first sample
        // sets the smoothed value to 5 and the variance to half of that.
        ProtocolRTTHandler.updateRTTHandler(92, 500);
        assertEquals("sRTT 5 + 4 * varRTT 2.5, per byte", 1500, ProtocolRTTHandler.getRTO(92));
        ProtocolRTTHandler.timeoutRTTHandler();
        assertEquals("backed off", 3000, ProtocolRTTHandler.getRTO(92));
        ProtocolRTTHandler.timeoutRTTHandler();
        assertEquals("clamped at 50 ms a byte", 5000, ProtocolRTTHandler.getRTO(92));
        // Sixty zero-time samples pull the estimate down to its lower clamp.
        for (int i = 0; i < 60; i++) {
            ProtocolRTTHandler.updateRTTHandler(92, 0);
        }
        assertEquals("clamped at 1 ms a byte", 100, ProtocolRTTHandler.getRTO(92));
    }
}
