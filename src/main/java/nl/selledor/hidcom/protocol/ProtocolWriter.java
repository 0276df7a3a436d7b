/*
 * Serializes a protobuf nano message into one framed buffer and writes it to the stream in a
 * single call. The frame holds four signature bytes, an ACK byte, the type byte from
 * HeaderPayloadMapping, a big-endian 16-bit length and the payload.
 */
package nl.selledor.hidcom.protocol;

import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.io.OutputStream;

public class ProtocolWriter {
  /**
   * This field is static, so every writer shares one ACK counter.
   */
  private static int MASTER_ACK_INDEX = 0;

  private final HeaderPayloadMapping headerPayloadMapping = HeaderPayloadMapping.getInstance();
  private final OutputStream outputStream;

  public ProtocolWriter(OutputStream outputStream) {
    this.outputStream = outputStream;
  }

  /**
   * When ack is true, returns the ACK index written into the header. When ack is false, the header
   * carries 0xFF and the return value is the last index used, unchanged.
   */
  public Integer writeMessage(MessageNano message, Boolean ack) throws IOException {
    final int totalSize = message.getSerializedSize() + ProtocolConstants.HEADER_SIZE;
    final byte[] buffer = new byte[totalSize];

    Integer ackIndex = buildHeader(message, buffer, ack);

    // Write message data to buffer and send
    MessageNano.toByteArray(
        message, buffer, ProtocolConstants.HEADER_SIZE, message.getSerializedSize());
    outputStream.write(buffer);

    return ackIndex;
  }

  private Integer buildHeader(MessageNano message, byte[] buffer, Boolean ack) {
    // Set signature
    for (int i = 0; i < ProtocolConstants.HEADER_SIG_COUNT; i++) {
      buffer[ProtocolConstants.HEADER_SIG_POSITION + i] = ProtocolConstants.HEADER_SIG_VALUE;
    }

    // ACK check
    if (ack) {
      incrementAckIndex();
      buffer[ProtocolConstants.SUB_HEADER_ACK_POSITION] = (byte) MASTER_ACK_INDEX;
    } else {
      buffer[ProtocolConstants.SUB_HEADER_ACK_POSITION] = ProtocolConstants.HEADER_ACK_DEFAULT_VALUE;
    }

    // Set message type
    buffer[ProtocolConstants.SUB_HEADER_TYPE_POSITION] =
        headerPayloadMapping.getMessageTypeBasedOnMessage(message);

    // Set size
    final int length = message.getSerializedSize();
    buffer[ProtocolConstants.SUB_HEADER_LENGTH_HIGH_BYTE_POSITION] = (byte) ((length >> 8) & 0xFF);
    buffer[ProtocolConstants.SUB_HEADER_LENGTH_LOW_BYTE_POSITION] = (byte) (length & 0xFF);

    return MASTER_ACK_INDEX;
  }

  /**
   * Cycles through 1 to 254 and then 0, never producing 0xA5 or 0xFF: from 0xA4 it goes to 0xA6,
   * and from 254 it wraps to 0. Keeping 0xFF out leaves it free as the value ProtocolHandler
   * treats as no acknowledgement.
   */
  public static int incrementAckIndex() {
    MASTER_ACK_INDEX++;
    if (MASTER_ACK_INDEX == 0xA5) // skips the header signature value
    {
      MASTER_ACK_INDEX++;
    }

    if (MASTER_ACK_INDEX >= 255) {
      MASTER_ACK_INDEX = 0;
    }

    return MASTER_ACK_INDEX;
  }
}
