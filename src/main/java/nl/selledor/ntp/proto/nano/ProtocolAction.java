/*
 * Serializes an action with a start time, duration, intensity and optional nested BodyCoordinate
 * as a protocol-buffer nano message. clear sets the defaults, writeTo and computeSerializedSize
 * skip any field equal to its default, and mergeFrom reads fields back by tag, creating the nested
 * message on demand.
 */
package nl.selledor.ntp.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface ProtocolAction {
  public static final class Action extends MessageNano {

    private static volatile Action[] _emptyArray;
    public static Action[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Action[0];
          }
        }
      }
      return _emptyArray;
    }

    public int starttime;
    public int duration;
    public int intensity;
   
    public ProtocolBodyCoordinate.BodyCoordinate location;

    public Action() {
      clear();
    }

    public Action clear() {
      starttime = 0;
      // Non-zero defaults: a duration of 100 or intensity of 8 is never written, so a reader gets
      // them back only because new instances start from these values via clear.
      duration = 100;
      intensity = 8;
      location = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (starttime != 0) {
        output.writeUInt32(1, starttime);
      }
      if (duration != 100) {
        output.writeUInt32(2, duration);
      }
      if (intensity != 8) {
        // Intensity is field 4 and location field 5; no field 3 is written or read here.
        output.writeUInt32(4, intensity);
      }
      
      if (location != null) {
        output.writeMessage(5, location);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (starttime != 0) {
        size += CodedOutputByteBufferNano.computeUInt32Size(1, starttime);
      }
      if (duration != 100) {
        size += CodedOutputByteBufferNano.computeUInt32Size(2, duration);
      }
      if (intensity != 8) {
        size += CodedOutputByteBufferNano.computeUInt32Size(4, intensity);
      }
      if (location != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(5, location);
      }
      return size;
    }

    @Override
    public Action mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            starttime = input.readUInt32();
            break;
          }
          case 16: {
            duration = input.readUInt32();
            break;
          }
          // Tag 32 is field 4 as varint (4*8+0); location's tag 42 is field 5 with wire type 2
          // (5*8+2), the length-delimited form used for messages.
          case 32: {
            intensity = input.readUInt32();
            break;
          }
          case 42: {
            // Reuses an existing location, so repeated field-5 entries merge into one coordinate
            // rather than replacing it.
            if (location == null) {
              location = new ProtocolBodyCoordinate.BodyCoordinate();
            }
            input.readMessage(location);
            break;
          }
        }
      }
    }

    public static Action parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      // Starts from a cleared Action, so omitted duration and intensity come back as 100 and 8.
      return MessageNano.mergeFrom(new Action(), data);
    }

    public static Action parseFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      return new Action().mergeFrom(input);
    }
  }
}
