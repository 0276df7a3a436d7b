/*
 * Holds one GNSS reading as a protobuf nano message and converts it to and from the protobuf wire
 * format. GNSSLocation carries a fix type plus optional references to position, velocity, heading,
 * accuracy and time messages, two of which (Velocity and Heading) are nested here and follow the
 * same pattern. writeTo emits each set field under its field number, computeSerializedSize adds up
 * exactly the same fields, and mergeFrom reads tags until the end of input and fills or merges the
 * matching field. Every constructor calls clear first, so a new instance starts with default
 * values and an unknown cached size.
 */
package nl.selledor.ntp.proto.nano;

public interface ProtocolGNSSLocation {

public final static class GNSSLocation extends
        com.google.protobuf.nano.MessageNano {

    private static volatile GNSSLocation[] _emptyArray;
    /**
     * Double-checked locking on the library's shared lock; the volatile field lets other threads
     * see the array only once it is fully built. Every call after the first returns the same
     * zero-length instance, so callers can use it as a default without allocating.
     */
    public static GNSSLocation[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new GNSSLocation[0];
                }
            }
        }
        return _emptyArray;
    }

    /**
     * Allowed values for fixType. mergeFrom keeps only these six, so any other number read from
     * the wire leaves fixType as it was.
     */
    public static final int NO_FIX = 0;
    public static final int DEAD_RECKONING_ONLY = 1;
    public static final int FIX_2D = 2;
    public static final int FIX_3D = 3;
    public static final int GNSS_PLUS_DEAD_RECKONING = 4;
    public static final int TIME_ONLY = 5;


    /**
     * Four signed 32-bit components encoded as sint32, whose zigzag encoding keeps small negative
     * numbers short. For example, -1 becomes varint 1, so field 1 holding -1 costs 2 bytes: one
     * tag byte and one value byte.
     */
    public static final class Velocity extends
            com.google.protobuf.nano.MessageNano {

        private static volatile Velocity[] _emptyArray;
        public static Velocity[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                    com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Velocity[0];
                    }
                }
            }
            return _emptyArray;
        }

        // optional sint32 north_velocity = 1;
        public int northVelocity;

        // optional sint32 east_velocity = 2;
        public int eastVelocity;

        // optional sint32 down_velocity = 3;
        public int downVelocity;

        // optional sint32 ground_speed = 4;
        public int groundSpeed;

        public Velocity() {
            clear();
        }

        /**
         * Resets every field to its proto default. cachedSize -1 marks the stored size as unknown,
         * so the next size query recomputes it. Returns this so calls can be chained.
         */
        public Velocity clear() {
            northVelocity = 0;
            eastVelocity = 0;
            downVelocity = 0;
            groundSpeed = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(
                com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // A zero value is the default and is skipped. A cleared Velocity therefore writes no
            // bytes, and parsing those bytes back gives zeros again. Fields go out in ascending
            // field number.
            if (northVelocity != 0) {
                output.writeSInt32(1, this.northVelocity);
            }
            if (eastVelocity != 0) {
                output.writeSInt32(2, this.eastVelocity);
            }
            if (downVelocity != 0) {
                output.writeSInt32(3, this.downVelocity);
            }
            if (groundSpeed != 0) {
                output.writeSInt32(4, this.groundSpeed);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Must apply the same non-zero checks as writeTo; if the two disagree, the length
            // prefix a parent writes for this message will not match the bytes that follow it.
            if (northVelocity != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeSInt32Size(1, this.northVelocity);
            }
            if (eastVelocity != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeSInt32Size(2, this.eastVelocity);
            }
            if (downVelocity != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeSInt32Size(3, this.downVelocity);
            }
            if (groundSpeed != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeSInt32Size(4, this.groundSpeed);
            }
            return size;
        }

        @Override
        public Velocity mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            // Each tag is (fieldNumber << 3) | wireType, and sint32 uses varint wire type 0, so
            // fields 1 to 4 arrive as tags 8, 16, 24 and 32. A tag of 0 means the input is
            // exhausted. A repeated field simply overwrites its earlier value, so the last one
            // wins.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // Unknown tags are skipped so that newer senders stay readable. A false
                        // result, such as an end-group tag, ends this message.
                        if (!com.google.protobuf.nano.WireFormatNano
                                .parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        northVelocity = input.readSInt32();
                        break;
                    }
                    case 16: {
                        eastVelocity = input.readSInt32();
                        break;
                    }
                    case 24: {
                        downVelocity = input.readSInt32();
                        break;
                    }
                    case 32: {
                        groundSpeed = input.readSInt32();
                        break;
                    }
                }
            }
        }

        /**
         * Builds a fresh Velocity and merges the whole array into it, so absent fields keep their
         * cleared defaults.
         */
        public static Velocity parseFrom(byte[] data)
                throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(new Velocity(), data);
        }

        public static Velocity parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Velocity().mergeFrom(input);
        }
    }


    /**
     * Two float fields. Unlike the integer fields, their default check compares bit patterns
     * rather than values.
     */
    public static final class Heading extends
            com.google.protobuf.nano.MessageNano {

        private static volatile Heading[] _emptyArray;
        public static Heading[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                    com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Heading[0];
                    }
                }
            }
            return _emptyArray;
        }

        // optional float heading_of_motion = 1;
        public float headingOfMotion;

        // optional float vehicle_heading = 2;
        public float vehicleHeading;

        public Heading() {
            clear();
        }

        public Heading clear() {
            headingOfMotion = 0;
            vehicleHeading = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(
                com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // floatToIntBits(0) is the bit pattern of +0.0f, so only positive zero is treated as
            // the default. -0.0f and NaN have different bits and are written, whereas a plain != 0
            // test would drop -0.0f and always write NaN.
            if (Float.floatToIntBits(headingOfMotion)
                    != Float.floatToIntBits(0)) {
                output.writeFloat(1, this.headingOfMotion);
            }
            if (Float.floatToIntBits(vehicleHeading)
                    != Float.floatToIntBits(0)) {
                output.writeFloat(2, this.vehicleHeading);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (Float.floatToIntBits(headingOfMotion)
                    != Float.floatToIntBits(0)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeFloatSize(1, this.headingOfMotion);
            }
            if (Float.floatToIntBits(vehicleHeading)
                    != Float.floatToIntBits(0)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeFloatSize(2, this.vehicleHeading);
            }
            return size;
        }

        @Override
        public Heading mergeFrom(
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
                    // Float uses 32-bit wire type 5, so field 1 arrives as tag 1<<3|5 = 13 and
                    // field 2 as tag 21.
                    case 13: {
                        headingOfMotion = input.readFloat();
                        break;
                    }
                    case 21: {
                        vehicleHeading = input.readFloat();
                        break;
                    }
                }
            }
        }

        public static Heading parseFrom(byte[] data)
                throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(new Heading(), data);
        }

        public static Heading parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Heading().mergeFrom(input);
        }
    }


    // optional GNSS_Location.FixType fix_type = 15;
    public int fixType;

    // optional Location location = 1;
    public ProtocolLocation.Location position;

    // optional GNSS_Location.Velocity velocity = 2;
    public Velocity velocity;

    // optional GNSS_Location.Heading heading = 4;
    public Heading heading;

    // optional Accuracy accuracy = 5;
    public ProtocolAccuracy.Accuracy accuracy;

    // optional Time time = 6;
    public ProtocolTime.Time time;

    public GNSSLocation() {
        clear();
    }

    /**
     * null means a sub-message is absent. fixType 0 is NO_FIX, which is also the value assumed
     * when field 15 is missing.
     */
    public GNSSLocation clear() {
        fixType = 0;
        position = null;
        velocity = null;
        heading = null;
        accuracy = null;
        time = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(
            com.google.protobuf.nano.CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // A sub-message is written whenever its reference is non-null, even if all of its own
        // fields are default. Its presence therefore survives a round trip as an empty,
        // length-prefixed entry. fixType is field 15 and is written last, and only when it is not
        // NO_FIX.
        if (position != null) {
            output.writeMessage(1, this.position);
        }
        if (velocity != null) {
            output.writeMessage(2, this.velocity);
        }
        if (heading != null) {
            output.writeMessage(4, this.heading);
        }
        if (accuracy != null) {
            output.writeMessage(5, this.accuracy);
        }
        if (time != null) {
            output.writeMessage(6, this.time);
        }
        if (fixType != 0) {
            output.writeInt32(15, this.fixType);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // computeMessageSize counts the tag, the length prefix and the nested message's own size.
        // Each call mirrors one branch of writeTo.
        if (position != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeMessageSize(1, this.position);
        }
        if (velocity != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeMessageSize(2, this.velocity);
        }
        if (heading != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeMessageSize(4, this.heading);
        }
        if (accuracy != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeMessageSize(5, this.accuracy);
        }
        if (time != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeMessageSize(6, this.time);
        }
        if (fixType != 0) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt32Size(15, this.fixType);
        }
        return size;
    }

    @Override
    public GNSSLocation mergeFrom(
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
                // Sub-messages use length-delimited wire type 2, so fields 1, 2, 4, 5 and 6 arrive
                // as tags 10, 18, 34, 42 and 50. An existing instance is reused, so a second
                // occurrence merges into the first instead of replacing it.
                case 10: {
                    if (position == null) {
                        position = new ProtocolLocation.Location();
                    }
                    input.readMessage(position);
                    break;
                }
                case 18: {
                    if (velocity == null) {
                        velocity = new GNSSLocation.Velocity();
                    }
                    input.readMessage(velocity);
                    break;
                }
                case 34: {
                    if (heading == null) {
                        heading = new GNSSLocation.Heading();
                    }
                    input.readMessage(heading);
                    break;
                }
                case 42: {
                    if (accuracy == null) {
                        accuracy = new ProtocolAccuracy.Accuracy();
                    }
                    input.readMessage(accuracy);
                    break;
                }
                case 50: {
                    if (time == null) {
                        time = new ProtocolTime.Time();
                    }
                    input.readMessage(time);
                    break;
                }
                // Field 15 is a varint: 15<<3|0 = 120. The inner switch has no default, so a value
                // such as 9 is consumed from the input but discarded, and fixType keeps its
                // earlier value.
                case 120: {
                    int value = input.readInt32();
                    switch (value) {
                        case GNSSLocation.NO_FIX:
                        case GNSSLocation.DEAD_RECKONING_ONLY:
                        case GNSSLocation.FIX_2D:
                        case GNSSLocation.FIX_3D:
                        case GNSSLocation.GNSS_PLUS_DEAD_RECKONING:
                        case GNSSLocation.TIME_ONLY:
                            fixType = value;
                            break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Same as the Velocity version: a new cleared message is merged with the entire byte array.
     */
    public static GNSSLocation parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new GNSSLocation(), data);
    }

    /**
     * Reads from a stream that is already positioned. It stops at tag 0 or at an end-group tag, so
     * it can be used inside an enclosing message.
     */
    public static GNSSLocation parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new GNSSLocation().mergeFrom(input);
    }
}
}
