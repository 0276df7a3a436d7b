/*
 * Encodes and decodes the older app status message with the nano protobuf runtime. writeTo writes
 * a field only when it differs from zero or the empty string. computeSerializedSize counts exactly
 * those fields, so the size it reports matches the bytes written. mergeFrom reads tags until the
 * input ends, storing the fields it knows and skipping the rest, so a freshly built message
 * decoded this way shows absent fields as zero.
 */
package nl.selledor.ntp.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface ProtocolApiAppStatus {
  /**
   * The older status message (header type 13). A request carries only its type; the answer of
   * type 2 carries the battery, the versions and the number of actions a pattern may hold.
   * Zero-valued fields are left out of the encoding.
   */
  public static final class ApiAppStatus extends MessageNano {

    public int type;
    public int batterySOC;
    public float batteryVoltage;
    public String fwVersion;
    public float hwVersion;
    public int maxActions;

    public ApiAppStatus() {
      clear();
    }

    public ApiAppStatus clear() {
      type = 0;
      batterySOC = 0;
      batteryVoltage = 0F;
      fwVersion = "";
      hwVersion = 0F;
      maxActions = 0;
      // -1 marks the cached size as unknown, so the next size request recomputes it instead of
      // reusing a value from before the reset.
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (type != 0) {
        output.writeInt32(1, type);
      }
      if (batterySOC != 0) {
        output.writeUInt32(2, batterySOC);
      }
      // Comparing bit patterns rather than values means -0.0F is written, because its bits differ
      // from those of 0F, while +0.0F is left out.
      if (Float.floatToIntBits(batteryVoltage) != Float.floatToIntBits(0F)) {
        output.writeFloat(3, batteryVoltage);
      }
      // fwVersion must not be null here, since equals is called on it; clear() sets it to the
      // empty string.
      if (!fwVersion.equals("")) {
        output.writeString(4, fwVersion);
      }
      if (Float.floatToIntBits(hwVersion) != Float.floatToIntBits(0F)) {
        output.writeFloat(5, hwVersion);
      }
      if (maxActions != 0) {
        output.writeUInt32(6, maxActions);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (type != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, type);
      }
      if (batterySOC != 0) {
        size += CodedOutputByteBufferNano.computeUInt32Size(2, batterySOC);
      }
      if (Float.floatToIntBits(batteryVoltage) != Float.floatToIntBits(0F)) {
        size += CodedOutputByteBufferNano.computeFloatSize(3, batteryVoltage);
      }
      if (!fwVersion.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(4, fwVersion);
      }
      if (Float.floatToIntBits(hwVersion) != Float.floatToIntBits(0F)) {
        size += CodedOutputByteBufferNano.computeFloatSize(5, hwVersion);
      }
      if (maxActions != 0) {
        size += CodedOutputByteBufferNano.computeUInt32Size(6, maxActions);
      }
      return size;
    }

    @Override
    public ApiAppStatus mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        // Each case is a tag, the field number times 8 plus the wire type: 29 is field 3 with wire
        // type 5, a fixed 32-bit float, and 34 is field 4 with wire type 2, a length-prefixed
        // string.
        switch (tag) {
          // readTag returns 0 once the input is used up, which ends decoding.
          case 0:
            return this;
          default: {
            // Unknown fields are skipped and dropped; parseUnknownField returns false on an
            // end-group tag, which also ends this message.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            type = input.readInt32();
            break;
          }
          case 16: {
            batterySOC = input.readUInt32();
            break;
          }
          case 29: {
            batteryVoltage = input.readFloat();
            break;
          }
          case 34: {
            fwVersion = input.readString();
            break;
          }
          case 45: {
            hwVersion = input.readFloat();
            break;
          }
          case 48: {
            maxActions = input.readUInt32();
            break;
          }
        }
      }
    }
  }
}
