/*
 * Encodes and decodes a body coordinate with the nano protobuf runtime. writeTo and
 * computeSerializedSize test the same non-zero conditions, so the counted size matches the bytes
 * written. mergeFrom fills fields from tags until the input ends and skips any field it does not
 * know.
 */
package nl.selledor.ntp.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface ProtocolBodyCoordinate {
  /**
   * A place on the body: a coordinate around and along a body part, or a display id that names a
   * tactor directly. Zero-valued fields are left out of the encoding.
   */
  public static final class BodyCoordinate extends MessageNano {

    public int circumferenceCoor;
    public int verticalCoor;
    // A BodyPart constant
    public int bodyPart;
    public int displayID;

    public BodyCoordinate() {
      clear();
    }

    public BodyCoordinate clear() {
      circumferenceCoor = 0;
      verticalCoor = 0;
      bodyPart = 0;
      displayID = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (circumferenceCoor != 0) {
        // Both coordinates use zigzag encoding, so small negative values stay short: -1 is written
        // as 1 and 1 as 2, each taking one byte after the tag.
        output.writeSInt32(1, circumferenceCoor);
      }
      if (verticalCoor != 0) {
        output.writeSInt32(2, verticalCoor);
      }
      if (bodyPart != 0) {
        // bodyPart is a plain int32, so a negative value would take ten bytes on the wire.
        output.writeInt32(3, bodyPart);
      }
      if (displayID != 0) {
        output.writeUInt32(4, displayID);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (circumferenceCoor != 0) {
        size += CodedOutputByteBufferNano.computeSInt32Size(1, circumferenceCoor);
      }
      if (verticalCoor != 0) {
        size += CodedOutputByteBufferNano.computeSInt32Size(2, verticalCoor);
      }
      if (bodyPart != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(3, bodyPart);
      }
      if (displayID != 0) {
        size += CodedOutputByteBufferNano.computeUInt32Size(4, displayID);
      }
      return size;
    }

    @Override
    public BodyCoordinate mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
            // readSInt32 undoes the zigzag step, so a field written by writeSInt32 must be read
            // this way; reading it as int32 would turn -1 into 1.
            circumferenceCoor = input.readSInt32();
            break;
          }
          case 16: {
            verticalCoor = input.readSInt32();
            break;
          }
          // Tag 24 is field 3 as a varint (3 * 8 + 0), matching writeInt32(3, ...).
          case 24: {
            bodyPart = input.readInt32();
            break;
          }
          case 32: {
            displayID = input.readUInt32();
            break;
          }
        }
      }
    }
  }
}
