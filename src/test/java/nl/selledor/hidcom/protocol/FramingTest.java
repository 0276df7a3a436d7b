/*
 * Checks the byte framing on the link to the vest. The first test writes a pattern frame with
 * ProtocolWriter and feeds it to ProtocolHandler.protocolMessageBuilder in 20-byte pieces while
 * watching the static messages$ stream. The second starts a program, registers ackable frames with
 * its handler and reads the captured log to see whether resends happen.
 */
package nl.selledor.hidcom.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.selledor.hidcom.ComBridge;
import nl.selledor.hidcom.TestProgram;
import nl.selledor.hidcom.comMsg;
import nl.selledor.ntp.proto.nano.ProtocolAction;
import nl.selledor.ntp.proto.nano.ProtocolPattern;
import nl.selledor.ntp.proto.nano.ProtocolSystemSettings;

import org.junit.Test;

/**
 * Frames between the bridge and the vest, through ProtocolWriter and ProtocolHandler.
 */
public class FramingTest {

    /**
     * Every chunk in these tests reaches protocolMessageBuilder wrapped this way, as a USB data
     * message.
     */
    static comMsg received(byte[] bytes) {
        return new comMsg(comMsg.Connection.USB, comMsg.type.dataMsg, bytes);
    }

    @Test
    public void aFrameSplitOverChunksIsPublishedOnce() throws Exception {
        ProtocolPattern.Pattern pattern = new ProtocolPattern.Pattern();
        pattern.name = "a pattern long enough to need several chunks";
        pattern.actions = new ProtocolAction.Action[] {new ProtocolAction.Action()};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ProtocolWriter(out).writeMessage(pattern, false);
        byte[] frame = out.toByteArray();
        // An 8-byte header: 0xA5 first, 0xFF in byte 4 for a frame written with false (the ack
        // frame below carries the returned ack number in that byte), the type in byte 5 and a
        // big-endian payload length in bytes 6 and 7. For a 60-byte frame those two bytes would be
        // 0x00 0x34, which is 52.
        assertEquals((byte) 0xA5, frame[0]);
        assertEquals((byte) 0xFF, frame[4]);
        assertEquals(26, frame[5]);
        assertEquals(frame.length - 8, ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF));

        final List<ProtocolHandler.MsgPair> published = new ArrayList<ProtocolHandler.MsgPair>();
        ProtocolHandler.messages$.subscribe(published::add);
        // A stray 3-byte chunk comes first, and it must not yield a message or spoil the frame
        // that follows.
        ProtocolHandler.protocolMessageBuilder(received(new byte[] {1, 2, 3}));
        // For a 60-byte frame the chunks are 0-19, 20-39 and 40-59. Math.min cuts the last chunk
        // short when the length is not a multiple of 20. The size check at the top of each pass
        // proves nothing is published before the last chunk arrives.
        for (int start = 0; start < frame.length; start += 20) {
            assertEquals(0, published.size());
            ProtocolHandler.protocolMessageBuilder(received(Arrays.copyOfRange(frame, start, Math.min(frame.length, start + 20))));
        }
        assertEquals(1, published.size());
        assertEquals(26, (int) published.get(0).type());
        // The name survives the round trip through encoding and decoding.
        assertEquals(pattern.name, ((ProtocolPattern.Pattern) published.get(0).msg()).name);
    }

    @Test
    public void anAckFrameStopsItsRetransmits() throws Exception {
        // The log is captured before the program starts, so its lines are counted.
        TestProgram.Log log = TestProgram.Log.capture();
        ComBridge bridge = TestProgram.start("udp.port=50030\n").getComBridge();
        ProtocolSystemSettings.SystemSettings settings = new ProtocolSystemSettings.SystemSettings();
        settings.setTactileIntensity(3);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Written with true, the frame gets a number that is returned here. The handler keeps the
        // frame under that number.
        int acked = new ProtocolWriter(out).writeMessage(settings, true);
        bridge.getProtocolHandler().addAckMessage(acked, out.toByteArray());
        // An ack frame: four 0xA5 bytes, the number to ack, type 23 and a zero length, so it has
        // no payload.
        ProtocolHandler.protocolMessageBuilder(received(new byte[] {(byte) 0xA5, (byte) 0xA5, (byte) 0xA5, (byte) 0xA5, (byte) acked, 23, 0, 0}));
        Thread.sleep(1000);
        assertEquals(0, log.count("Resend message"));

        // A second frame is registered but never acked, so a resend must be logged within three
        // seconds.
        out.reset();
        int unacked = new ProtocolWriter(out).writeMessage(settings, true);
        bridge.getProtocolHandler().addAckMessage(unacked, out.toByteArray());
        assertTrue(log.waitFor("Resend message", 3000));
    }
}
