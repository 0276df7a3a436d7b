/*
 * Reassembles framed messages from incoming chunks, decodes them, publishes them as type/message
 * pairs and tracks sent frames awaiting acknowledgement. protocolMessageBuilder runs once per
 * chunk. A chunk starting with the signature begins a frame, and later chunks continue it. A
 * complete payload is decoded through ProtocolReader and pushed to messages$ for
 * ProtocolEvaluator. Assembly state and the ACK map are static, so all callers share one frame in
 * progress. The constructor must run before chunks arrive, because it sets the bridge used here.
 */
package nl.selledor.hidcom.protocol;

import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.selledor.hidcom.ComBridge;
import nl.selledor.hidcom.HIDCom;
import nl.selledor.hidcom.Utils;
import nl.selledor.hidcom.comMsg;
import nl.selledor.hidcom.util.Pair;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ProtocolHandler {
    /**
     * startIndex is the next write position in messageBlock, and readingMessage marks that more
     * chunks are expected.
     */
    private static boolean readingMessage;
    private static int messageLength;
    private static int startIndex;
    private static byte messageType;
    private static byte[] messageBlock;

    private static ProtocolEvaluator protocolEvaluator;

    public static class MsgPair extends Pair<Integer, MessageNano> {
        public MsgPair(Integer left, MessageNano right) {
            super(left, right);
        }

        public Integer type() {
            return left();
        }

        public MessageNano msg() {
            return right();
        }
    }

    private static ComBridge comBridge;

    /**
     * Pending acknowledgements are keyed by the ACK index sent in the header. An entry is removed
     * when a zero-length frame echoes that index.
     */
    private static Map<Integer, ProtocolAck> ackMap = new HashMap<>();
    private static final Logger LOG = Logger.getLogger(HIDCom.class);
    private static PublishSubject<MsgPair> messagesSubject = PublishSubject.create();
    public static Observable<MsgPair> messages$ = messagesSubject;

    public ProtocolHandler(ComBridge comBridge) {
        ProtocolHandler.comBridge = comBridge;
        protocolEvaluator = new ProtocolEvaluator(comBridge);
    }

    public static void protocolMessageBuilder(comMsg msg) {
        byte[] bytes = msg.getData();
        final int bytesRead = bytes.length;
        int ackIndex = 0;

        if (msg.getConnection().equals(comMsg.Connection.BT)){
            comBridge.getBLEManager().timeDebugDelay();
        }

        if (ProtocolReader.findHeader(bytes)) {

            // The length is big-endian 16-bit: a high byte of 0x01 and a low byte of 0x2C give 256
            // + 44 = 300.
            messageLength = ((bytes[ProtocolConstants.SUB_HEADER_LENGTH_HIGH_BYTE_POSITION] << 8) & 0xFF00)
                    + (bytes[ProtocolConstants.SUB_HEADER_LENGTH_LOW_BYTE_POSITION] & 0xFF);
            messageType = bytes[ProtocolConstants.SUB_HEADER_TYPE_POSITION];

            // The ACK byte is used only in the zero-length branch below; for frames with payload
            // it has no further effect.
            ackIndex = bytes[ProtocolConstants.SUB_HEADER_ACK_POSITION] & 0xFF;

            // only ACK msg, nothing else left to do
            if (messageLength == 0 && ackIndex != 0xFF) {
                // A zero-length frame whose ACK byte is not 0xFF acknowledges an earlier send. The
                // matching ProtocolAck records its round trip and stops resending, and an unknown
                // index is removed with no effect.
                LOG.log(Level.DEBUG, "Length is zero, ACK index != 0xFF (index: " + ackIndex + ")");

                final ProtocolAck protoAck = ackMap.get(ackIndex);
                if (protoAck != null)
                    protoAck.cleanUp();
                ackMap.remove(ackIndex);
                return;
            }

            // A new header always restarts assembly and drops any partly assembled frame.
            startIndex = 0;
            messageBlock = new byte[messageLength];

            // Copies at most the payload present in this chunk. For example, a length of 100 in a
            // 64-byte chunk copies 56 bytes and leaves 44 for later chunks.
            final int payloadSize = Math.min(bytes.length - ProtocolConstants.HEADER_SIZE, messageLength);
            try {
                switch (msg.getConnection()) {
                    case USB:
                        System.arraycopy(bytes, ProtocolConstants.HEADER_SIZE,
                                         messageBlock, startIndex, payloadSize);
                        break;
                    case BT:
                        System.arraycopy(bytes, ProtocolConstants.HEADER_SIZE,
                                         messageBlock, startIndex, payloadSize);
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                LOG.log(Level.ERROR, "Combridge: ArrayIndexOutOfBoundsException. Skipping message.");
                return;
            }

            // The frame is incomplete when header plus payload exceed the chunk. startIndex then
            // points past the bytes already copied (56 in the example).
            if (messageLength + ProtocolConstants.HEADER_SIZE > bytesRead) {
                startIndex = bytesRead - ProtocolConstants.HEADER_SIZE;
                readingMessage = true;
            } else {
                LOG.log(Level.DEBUG, "messageType: " + messageType + " MessageSize: " + messageBlock.length);
                LOG.log(Level.DEBUG, "messageData: " + Utils.bytesToHex(messageBlock));
                LOG.log(Level.DEBUG, "messageLength header: " + messageLength);

                final MessageNano nanoMsg = createPbMessage(messageBlock, messageType);
                publishPbMessage(messageType, nanoMsg);

                readingMessage = false;
            }
        } else {
            // A chunk without the signature is accepted only while a frame is in progress;
            // otherwise it is logged and the state is reset.
            if (readingMessage) {

                // Copying is capped at the space left, so bytes beyond the payload are discarded.
                // With 44 left and a 64-byte chunk, 44 are copied and startIndex reaches 100,
                // which completes the frame.
                final int bytesToCopy = Math.min(bytesRead, messageBlock.length - startIndex);
                System.arraycopy(bytes, 0, messageBlock, startIndex, bytesToCopy);
                startIndex += bytesToCopy;

                if (startIndex >= messageLength) {
                    LOG.log(Level.DEBUG, "messageType: " + messageType + " MessageSize: " + messageBlock.length);
                    LOG.log(Level.DEBUG, "messageData: " + Utils.bytesToHex(messageBlock));
                    LOG.log(Level.DEBUG, "messageLength header: " + messageLength);

                    final MessageNano nanoMsg = createPbMessage(messageBlock, messageType);
                    publishPbMessage(messageType, nanoMsg);

                    readingMessage = false;
                }
            } else {
                messageLength = 0;
                startIndex = 0;
                readingMessage = false;

                LOG.log(Level.WARN, "ComBridge: Data on queue not recognized, discarding...");
                LOG.log(Level.WARN,
                        "msg type:" + msg.getType().toString() + " data:" + Arrays.toString(msg.getData()) + " readingMessage: " + readingMessage);
            }
        }
    }

    /**
     * Returns null when decoding fails for any reason, including an unmapped type. The null is
     * still published, and ProtocolEvaluator drops it.
     */
    private static MessageNano createPbMessage(byte[] messageBytes, byte messageType) {
        try {
            ProtocolReader reader = new ProtocolReader();
            return reader.readMessage(messageBytes, messageType);
        } catch (Exception e) {
            LOG.log(Level.ERROR, e.getMessage());
        }
        return null;
    }

    private static void publishPbMessage(int msgType, MessageNano msg) {
        messagesSubject.onNext(new MsgPair(msgType, msg));
    }

    /**
     * Creating the ProtocolAck starts its timer at once, and an entry with the same index is
     * replaced in the map.
     */
    public void addAckMessage(Integer ackIndex, byte[] data) {
        ProtocolAck protoAck = new ProtocolAck(data, this);
        ackMap.put(ackIndex, protoAck);

        LOG.log(Level.DEBUG, "added new Ack message with index : " + ackIndex + "  object: " + protoAck.toString());

        if (ackMap.size() > 10)
            LOG.log(Level.ERROR, "ERROR. ProtocolHandler map size > 10. Messages not ACKed.");

    }

    /**
     * ProtocolAck calls this on timeout to send the stored frame bytes again through the bridge.
     */
    void resendMessage(byte[] msg) {
        LOG.log(Level.DEBUG, "Resend message");
        comBridge.sendDataBytes(msg);
    }

}
