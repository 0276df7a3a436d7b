package nl.selledor.hidcom.protocol;

/**
 * Header layout: bytes 0-3 are the signature, byte 4 the ACK index (0xFF means no ACK requested),
 * byte 5 the message type, and bytes 6-7 the payload length, high byte first.
 */
public class ProtocolConstants {
  public static final int HEADER_SIZE = 8;

  /** Position and wrapping details for the header signature */
  public static final int HEADER_SIG_POSITION = 0;

  public static final int HEADER_SIG_COUNT = 4;
  public static final byte HEADER_SIG_VALUE = (byte) 0xA5;

  /** Default header ACK value */
  public static final byte HEADER_ACK_DEFAULT_VALUE = (byte) 0xFF;

  /** Position of sub header */
  public static final int SUB_HEADER_ACK_POSITION = 4;

  public static final int SUB_HEADER_TYPE_POSITION = 5;
  public static final int SUB_HEADER_LENGTH_HIGH_BYTE_POSITION = 6;
  public static final int SUB_HEADER_LENGTH_LOW_BYTE_POSITION = 7;
}
