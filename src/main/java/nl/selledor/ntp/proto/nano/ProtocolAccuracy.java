/*
 * Serializes ten numeric fields, named for accuracy and satellite counts, as a protocol-buffer
 * nano message. clear sets every field to zero, writeTo emits only nonzero fields,
 * computeSerializedSize sums the same fields under the same tests, and mergeFrom reads tags back
 * into fields; the parseFrom helpers start from a fresh instance. Adding a field means changing
 * clear, writeTo, computeSerializedSize and mergeFrom together, or the size, bytes and parse
 * disagree.
 */
package nl.selledor.ntp.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface ProtocolAccuracy {
  public static final class Accuracy extends MessageNano {

    private static volatile Accuracy[] _emptyArray;
    /**
     * Lazily creates one shared zero-length array; volatile plus the second null check inside the
     * lock keeps two threads from publishing different instances.
     */
    public static Accuracy[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Accuracy[0];
          }
        }
      }
      return _emptyArray;
    }
    
    public int speedAccuracy;

    public float headingAccuracy;

    public int timeAccuracy;

    /**
     * timeAccuracyNs is field 10 on the wire although declared fourth; the field number, not
     * declaration or write order, ties it to its tag.
     */
    public int timeAccuracyNs;

    public int dilutionOfPrecision;
    public int horizontalAccuracy;
    public int verticalAccuracy;
    public int usedSatellites;
	public int trackedSatellites;
	public int horizontalDilutionOfPrecision;

    public Accuracy() {
      clear();
    }

    public Accuracy clear() {
      speedAccuracy = 0;
      headingAccuracy = 0F;
      timeAccuracy = 0;
      timeAccuracyNs = 0;
      dilutionOfPrecision = 0;
      horizontalAccuracy = 0;
      verticalAccuracy = 0;
      usedSatellites = 0;
      trackedSatellites = 0;
      horizontalDilutionOfPrecision = 0;
      // -1 marks the cached serialized size as stale so the next size query recomputes it after
      // the reset.
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (speedAccuracy != 0) {
        output.writeUInt32(1, speedAccuracy);
      }
      // Compares bit patterns, so -0.0F differs from 0F and is written, as is NaN; only positive
      // zero counts as the default and is omitted.
      if (Float.floatToIntBits(headingAccuracy)
          != Float.floatToIntBits(0F)) {
        output.writeFloat(2, headingAccuracy);
      }
      if (timeAccuracy != 0) {
        output.writeUInt32(3, timeAccuracy);
      }
      if (dilutionOfPrecision != 0) {
        output.writeUInt32(4, dilutionOfPrecision);
      }
      if (horizontalAccuracy != 0) {
        output.writeUInt32(5, horizontalAccuracy);
      }
      if (verticalAccuracy != 0) {
        output.writeUInt32(6, verticalAccuracy);
      }
      if (usedSatellites != 0) {
        output.writeUInt32(7, usedSatellites);
      }
      if (trackedSatellites != 0) {
        output.writeUInt32(8, trackedSatellites);
      }
      if (horizontalDilutionOfPrecision != 0) {
        output.writeUInt32(9, horizontalDilutionOfPrecision);
      }
      if (timeAccuracyNs != 0) {
    	  output.writeUInt32(10, timeAccuracyNs);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Every test here must match writeTo's, since the length prefix of an enclosing message is
      // taken from this size.
      int size = super.computeSerializedSize();
      if (speedAccuracy != 0) {
        size += CodedOutputByteBufferNano.computeUInt32Size(1, speedAccuracy);
      }
      if (Float.floatToIntBits(headingAccuracy)
          != Float.floatToIntBits(0F)) {
        size += CodedOutputByteBufferNano.computeFloatSize(2, headingAccuracy);
      }
      if (timeAccuracy != 0) {
        size += CodedOutputByteBufferNano.computeUInt32Size(3, timeAccuracy);
      }
      if (dilutionOfPrecision != 0) {
        size += CodedOutputByteBufferNano.computeUInt32Size(4, dilutionOfPrecision);
      }
      if (horizontalAccuracy != 0) {
    	  size += CodedOutputByteBufferNano.computeUInt32Size(5, horizontalAccuracy);
      }
      if (verticalAccuracy != 0) {
    	  size += CodedOutputByteBufferNano.computeUInt32Size(6, verticalAccuracy);
      }
      if (usedSatellites != 0) {
    	  size += CodedOutputByteBufferNano.computeUInt32Size(7, usedSatellites);
      }
      if (trackedSatellites != 0) {
    	  size += CodedOutputByteBufferNano.computeUInt32Size(8, trackedSatellites);
      }
      if (horizontalDilutionOfPrecision != 0) {
    	  size += CodedOutputByteBufferNano.computeUInt32Size(9, horizontalDilutionOfPrecision);
      }
      if (timeAccuracyNs != 0) {
    	  size += CodedOutputByteBufferNano.computeUInt32Size(10, timeAccuracyNs);
      }
      return size;
    }

    @Override
    public Accuracy mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
      while (true) {
        // A tag is field number times 8 plus wire type: field 1 as varint is 8, field 2 as 32-bit
        // float is 2*8+5 = 21, field 10 is 80. Tag 0 means the input ended.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            // Unlisted tags are skipped; a false result, as for an end-group tag, stops the parse
            // and returns what was read so far.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            // Fields absent from the input keep their current value, so merging into a reused
            // instance mixes old and new data; parseFrom avoids this by starting from a new
            // Accuracy.
            speedAccuracy = input.readUInt32();
            break;
          }
          case 21: {
            headingAccuracy = input.readFloat();
            break;
          }
          case 24: {
            timeAccuracy = input.readUInt32();
            break;
          }
          case 32: {
            dilutionOfPrecision = input.readUInt32();
            break;
          }
          case 40: {
        	  horizontalAccuracy = input.readUInt32();
        	  break;
          }
          case 48: {
        	  verticalAccuracy = input.readUInt32();
        	  break;
          }
          case 56: {
        	  usedSatellites = input.readUInt32();
        	  break;
          }
          case 64: {
        	  trackedSatellites = input.readUInt32();
        	  break;
          }
          case 72: {
        	  horizontalDilutionOfPrecision = input.readUInt32();
        	  break;
          }
          case 80: {
        	  timeAccuracyNs = input.readUInt32();
        	  break;
          }
        }
      }
    }

    /**
     * Fails with InvalidProtocolBufferNanoException on malformed bytes; an empty array yields all
     * zeros.
     */
    public static Accuracy parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Accuracy(), data);
    }

    public static Accuracy parseFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      return new Accuracy().mergeFrom(input);
    }
  }
}
