/*
 * Describes a geographic point as a protobuf nano message: two double coordinates and two sint32
 * heights. clear sets all four to zero and marks the size unknown. writeTo and
 * computeSerializedSize skip default-valued fields using the same tests. mergeFrom fills fields by
 * tag until input ends, skipping tags it does not know.
 */
package nl.selledor.ntp.proto.nano;

public interface ProtocolLocation {
public final static class Location extends
        com.google.protobuf.nano.MessageNano {

    private static volatile Location[] _emptyArray;
    public static Location[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new Location[0];
                }
            }
        }
        return _emptyArray;
    }

    // optional double latitude = 1;
    public double latitude;

    // optional double longitude = 2;
    public double longitude;

    // optional sint32 height = 3;
    public int height;

    // optional sint32 height_above_sea_level = 4;
    public int heightAboveSeaLevel;

    public Location() {
        clear();
    }

    public Location clear() {
        latitude = 0D;
        longitude = 0D;
        height = 0;
        heightAboveSeaLevel = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(
            com.google.protobuf.nano.CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // The comparison uses bit patterns, so only +0.0 is skipped. A coordinate of exactly 0.0
        // is not sent and reads back as 0.0 anyway, while -0.0 and NaN are written.
        if (Double.doubleToLongBits(latitude)
                != Double.doubleToLongBits(0D)) {
            output.writeDouble(1, this.latitude);
        }
        if (Double.doubleToLongBits(longitude)
                != Double.doubleToLongBits(0D)) {
            output.writeDouble(2, this.longitude);
        }
        // Heights use sint32 zigzag encoding, so a small negative height such as -3 (zigzag 5)
        // still takes a single value byte.
        if (height != 0) {
            output.writeSInt32(3, this.height);
        }
        if (heightAboveSeaLevel != 0) {
            output.writeSInt32(4, this.heightAboveSeaLevel);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // A written double always costs 9 bytes here: one tag byte plus 8 fixed bytes.
        if (Double.doubleToLongBits(latitude)
                != Double.doubleToLongBits(0D)) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeDoubleSize(1, this.latitude);
        }
        if (Double.doubleToLongBits(longitude)
                != Double.doubleToLongBits(0D)) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeDoubleSize(2, this.longitude);
        }
        if (height != 0) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeSInt32Size(3, this.height);
        }
        if (heightAboveSeaLevel != 0) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeSInt32Size(4, this.heightAboveSeaLevel);
        }
        return size;
    }

    @Override
    public Location mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!com.google.protobuf.nano.WireFormatNano
                            .parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Doubles use 64-bit wire type 1, so latitude and longitude arrive as tags 9 and
                // 17. The two sint32 heights are varints and arrive as tags 24 and 32.
                case 9: {
                    latitude = input.readDouble();
                    break;
                }
                case 17: {
                    longitude = input.readDouble();
                    break;
                }
                case 24: {
                    height = input.readSInt32();
                    break;
                }
                case 32: {
                    heightAboveSeaLevel = input.readSInt32();
                    break;
                }
            }
        }
    }

    public static Location parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new Location(), data);
    }

    public static Location parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new Location().mergeFrom(input);
    }
}
}
