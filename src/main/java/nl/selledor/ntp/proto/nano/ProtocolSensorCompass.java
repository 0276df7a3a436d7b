/*
 * Defines SensorCompass, a compass reading with a sensor id, heading, sample index and an optional
 * nested CalibrationStatus, and encodes both messages in the protobuf wire format. Both classes
 * follow the same cycle. clear() sets the defaults, writeTo and computeSerializedSize emit only
 * the fields that differ from them, and mergeFrom reads tagged fields until the input ends.
 * SensorCompass writes its nested status as length-delimited field 3, and while decoding it merges
 * into an existing status object instead of replacing it. Both classes use the library's shared
 * lazy-init lock for their cached empty arrays.
 */
package nl.selledor.ntp.proto.nano;

public interface ProtocolSensorCompass {

    public static final class SensorCompass extends
            com.google.protobuf.nano.MessageNano {

        /**
         * The shared zero-length array is created at most once; volatile makes the write done
         * under the lock visible to threads that later read it without locking.
         */
        private static volatile SensorCompass[] _emptyArray;

        /**
         * Uses double-checked locking: the unlocked null test keeps the common path lock-free, and
         * the second test inside the lock stops two racing threads from each creating an array.
         */
        public static SensorCompass[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SensorCompass[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Holds calibration state nested in SensorCompass as field 3; its two int fields take
         * values from the status and calibrationResult constant groups below.
         */
        public static final class CalibrationStatus extends
                com.google.protobuf.nano.MessageNano {

            private static volatile CalibrationStatus[] _emptyArray;

            public static CalibrationStatus[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (
                            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new CalibrationStatus[0];
                        }
                    }
                }
                return _emptyArray;
            }

            // enum status
            public static final int NONE = 0;
            public static final int NOCALIBRATION = 1;
            public static final int CALIBRATING = 2;
            public static final int CALIBRATIONFINISHED = 3;
            public static final int STARTCALIBRATION = 4;
            public static final int STARTSHOWINGHEADING = 5;
            public static final int STOPSHOWINGHEADING = 6;

            // enum calibrationResult
            public static final int UNDEFINED = 0;
            /**
             * PASS and FAIL belong to calibrationResult and reuse numbers from the status group,
             * so a number's meaning depends on which field holds it.
             */
            public static final int PASS = 1;
            public static final int FAIL = 2;

            // field 1
            public int status;

            // field 2
            public int calibrationResult;

            /**
             * Runs clear() so a new instance starts at the encoding defaults, with both fields at
             * 0.
             */
            public CalibrationStatus() {
                clear();
            }

            /**
             * Resets to the defaults and returns this for chaining; setting cachedSize to -1 marks
             * the serialized size as unknown, so it is recomputed after the change.
             */
            public CalibrationStatus clear() {
                status = 0;
                calibrationResult = 0;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(
                    com.google.protobuf.nano.CodedOutputByteBufferNano output)
                    throws java.io.IOException {
                // Zero is the default and is not written, so a status of NONE or a result of
                // UNDEFINED is absent from the bytes and reads back as 0.
                if (this.status != 0) {
                    output.writeInt32(1, this.status);
                }
                if (this.calibrationResult != 0) {
                    output.writeInt32(2, this.calibrationResult);
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                // Must test exactly the same conditions as writeTo, or the length prefix written
                // for this message as a nested field would not match its bytes.
                int size = super.computeSerializedSize();
                if (this.status != 0) {
                    size += com.google.protobuf.nano.CodedOutputByteBufferNano
                            .computeInt32Size(1, this.status);
                }
                if (this.calibrationResult != 0) {
                    size += com.google.protobuf.nano.CodedOutputByteBufferNano
                            .computeInt32Size(2, this.calibrationResult);
                }
                return size;
            }

            @Override
            public CalibrationStatus mergeFrom(
                    com.google.protobuf.nano.CodedInputByteBufferNano input)
                    throws java.io.IOException {
                while (true) {
                    // Each tag combines field number and wire type as field << 3 | type; readTag
                    // returns 0 at end of input, which ends the loop.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        // Tag 8 is field 1 as a varint (1 << 3 | 0). Only values 0 through 6 are
                        // stored; any other number is read and dropped, leaving status unchanged.
                        case 8: {
                            int value = input.readInt32();
                            switch (value) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    this.status = value;
                                    break;
                            }
                            break;
                        }
                        // Tag 16 is field 2 as a varint (2 << 3 | 0); values outside 0 to 2 are
                        // read and discarded the same way.
                        case 16: {
                            int value = input.readInt32();
                            switch (value) {
                                case 0:
                                case 1:
                                case 2:
                                    this.calibrationResult = value;
                                    break;
                            }
                            break;
                        }
                        // Unknown tags are skipped; when parseUnknownField returns false, parsing
                        // stops and the message read so far is returned.
                        default: {
                            if (!com.google.protobuf.nano.WireFormatNano
                                    .parseUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                    }
                }
            }

            /**
             * Decodes a whole byte array into a fresh instance; malformed input raises
             * InvalidProtocolBufferNanoException.
             */
            public static CalibrationStatus parseFrom(byte[] data)
                    throws com.google.protobuf.nano
                    .InvalidProtocolBufferNanoException {
                return com.google.protobuf.nano.MessageNano
                        .mergeFrom(new CalibrationStatus(), data);
            }

            /**
             * Reads into a new instance from a stream the caller already holds, stopping when
             * mergeFrom returns.
             */
            public static CalibrationStatus parseFrom(
                    com.google.protobuf.nano.CodedInputByteBufferNano input)
                    throws java.io.IOException {
                return new CalibrationStatus().mergeFrom(input);
            }
        }

        // optional uint32 sensorId = 1;
        public int sensorId;

        // optional float compassHeading = 2;
        public float compassHeading;

        // field 3
        public CalibrationStatus calibrationStatus;

        // optional uint32 sampleIndex = 4;
        public int sampleIndex;

        public SensorCompass() {
            clear();
        }

        /**
         * Restores every field to its default; a null calibrationStatus means field 3 is absent,
         * and cachedSize -1 forces the size to be computed again.
         */
        public SensorCompass clear() {
            sensorId = 0;
            compassHeading = 0F;
            calibrationStatus = null;
            sampleIndex = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(
                com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // sensorId and sampleIndex are written as uint32 varints, so a negative Java int goes
            // out as its unsigned 32-bit value, e.g. -1 as 4294967295.
            if (this.sensorId != 0) {
                output.writeUInt32(1, this.sensorId);
            }
            // Compares raw bits rather than using !=, so -0.0f, whose bits differ from 0.0f, is
            // still written while positive zero is skipped; NaN also differs and is written.
            if (java.lang.Float
                    .floatToIntBits(this.compassHeading)
                    != java.lang.Float.floatToIntBits(0F)) {
                output.writeFloat(2, this.compassHeading);
            }
            // Presence is signalled by a non-null reference, so an all-default CalibrationStatus
            // is still written as field 3 with length 0.
            if (this.calibrationStatus != null) {
                output.writeMessage(3, this.calibrationStatus);
            }
            if (this.sampleIndex != 0) {
                output.writeUInt32(4, this.sampleIndex);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.sensorId != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(1, this.sensorId);
            }
            if (java.lang.Float
                    .floatToIntBits(this.compassHeading)
                    != java.lang.Float.floatToIntBits(0F)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeFloatSize(2, this.compassHeading);
            }
            // computeMessageSize counts the tag, the length prefix and the nested message's own
            // serialized size.
            if (this.calibrationStatus != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(3, this.calibrationStatus);
            }
            if (this.sampleIndex != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(4, this.sampleIndex);
            }
            return size;
        }

        @Override
        public SensorCompass mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is field 1 as a varint; unlike the enum fields, any value is stored.
                    case 8: {
                        this.sensorId = input.readUInt32();
                        break;
                    }
                    // Tag 21 is field 2 with wire type 5, a fixed 4-byte float: 2 << 3 | 5 = 21.
                    case 21: {
                        this.compassHeading = input.readFloat();
                        break;
                    }
                    // Tag 26 is field 3 length-delimited (3 << 3 | 2). An existing status object
                    // is reused, so repeated occurrences merge their fields into one object
                    // instead of replacing it.
                    case 26: {
                        if (this.calibrationStatus == null) {
                            this.calibrationStatus = new CalibrationStatus();
                        }
                        input.readMessage(this.calibrationStatus);
                        break;
                    }
                    // Tag 32 is field 4 as a varint (4 << 3 | 0).
                    case 32: {
                        this.sampleIndex = input.readUInt32();
                        break;
                    }
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano
                                .parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Decodes a complete byte array into a fresh SensorCompass, throwing
         * InvalidProtocolBufferNanoException on malformed data.
         */
        public static SensorCompass parseFrom(byte[] data)
                throws com.google.protobuf.nano
                .InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano
                    .mergeFrom(new SensorCompass(), data);
        }

        public static SensorCompass parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new SensorCompass().mergeFrom(input);
        }
    }
}
