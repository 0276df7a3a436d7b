/*
 * Decodes payloads into protobuf nano messages and reads fields of raw frame headers. readMessage
 * takes a fresh empty message for the type byte from HeaderPayloadMapping and merges the payload
 * into it. The static helpers read the signature, type and length at the positions given in
 * ProtocolConstants.
 */
package nl.selledor.hidcom.protocol;

import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public class ProtocolReader {
  private final HeaderPayloadMapping headerPayloadMapping = HeaderPayloadMapping.getInstance();

  public MessageNano readMessage(byte[] payloadBuffer, byte messageType) throws IOException {
    final MessageNano message = headerPayloadMapping.getMessageBasedOnMessageType(messageType);

    return MessageNano.mergeFrom(message, payloadBuffer, 0, payloadBuffer.length);
  }

  /**
   * True only when the first four bytes all equal the signature value; an array shorter than four
   * bytes returns false.
   */
  static boolean findHeader(byte[] bytes) {
    int count = 0;

    try {
      for (int i = 0; i < ProtocolConstants.HEADER_SIG_COUNT; i++) {
        if (bytes[i] == ProtocolConstants.HEADER_SIG_VALUE) {
          count++;
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {

      return false;
    }

    return count == ProtocolConstants.HEADER_SIG_COUNT;
  }

  private static int getMessageLength(byte[] data) {
    return ((data[ProtocolConstants.SUB_HEADER_LENGTH_HIGH_BYTE_POSITION] << 8) & 0xFF00)
        + (data[ProtocolConstants.SUB_HEADER_LENGTH_LOW_BYTE_POSITION] & 0xFF);
  }

  public static byte getMessageType(byte[] data) {
    return data[ProtocolConstants.SUB_HEADER_TYPE_POSITION];
  }

  /**
   * The array must hold the whole frame, header plus declared length, or the copy throws.
   */
  public static byte[] getMessageBlockData(byte[] data) {
    final int messageLength = getMessageLength(data);
    final byte[] messageBlock = new byte[messageLength];
    System.arraycopy(data, ProtocolConstants.HEADER_SIZE, messageBlock, 0, messageLength);

    return messageBlock;
  }
}
