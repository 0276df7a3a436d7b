/*
 * Defines SystemSettings, a message with a compass nulling mode, a nulling angle and two mutually
 * exclusive tactile values, and encodes it in the protobuf wire format. Fields 2 and 5 share one
 * slot: a case number records which one is set and a boxed Integer holds its value, so each setter
 * replaces whatever the other stored. clear() resets everything, writeTo and computeSerializedSize
 * emit only non-default plain fields and whichever oneof member is active, and mergeFrom reads
 * tagged fields until the input ends.
 */
package nl.selledor.ntp.proto.nano;

public interface ProtocolSystemSettings {
    public static final class SystemSettings extends
            com.google.protobuf.nano.MessageNano {

        private static volatile SystemSettings[] _emptyArray;

        /**
         * Lazily builds the shared empty array under the library lock, with a second null check
         * inside so racing callers create only one array.
         */
        public static SystemSettings[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SystemSettings[0];
                    }
                }
            }
            return _emptyArray;
        }

        // enum compassNulling
        public static final int NONE = 0;
        public static final int DETERMINENULLINGANGLE = 1;
        public static final int USENULLINGANGLE = 2;

        /**
         * Holds the field number currently stored in the oneof slot: 0 for none, 2 for
         * tactileFeedback, 5 for tactileIntensity.
         */
        private int oneofTactileIntensityCase_ = 0;
        /**
         * Holds a boxed Integer for whichever member the case field names; it is null when the
         * case is 0.
         */
        private Object oneofTactileIntensity_;

        public int getOneofTactileIntensityCase() {
            return this.oneofTactileIntensityCase_;
        }

        /**
         * Empties the oneof by resetting both case and value, so both has-methods report false and
         * both getters return 0.
         */
        public SystemSettings clearOneofTactileIntensity() {
            this.oneofTactileIntensityCase_ = 0;
            this.oneofTactileIntensity_ = null;
            return this;
        }

        // optional int32 compassNulling = 1;
        public int compassNulling;

        public static final int TACTILE_INTENSITY_FIELD_NUMBER = 5;

        public boolean hasTactileIntensity() {
            return this.oneofTactileIntensityCase_ == 5;
        }

        /**
         * Returns 0 when the slot holds the other member or nothing, so a 0 result cannot tell an
         * unset value from a stored 0; hasTactileIntensity makes that distinction.
         */
        public int getTactileIntensity() {
            if (this.oneofTactileIntensityCase_ == 5) {
                return (Integer) this.oneofTactileIntensity_;
            }
            return 0;
        }

        /**
         * Boxes the value and makes field 5 the active member, losing any stored tactileFeedback.
         * Example: setTactileFeedback(3) followed by setTactileIntensity(7) leaves
         * getTactileFeedback() at 0.
         */
        public SystemSettings setTactileIntensity(int value) {
            this.oneofTactileIntensityCase_ = 5;
            this.oneofTactileIntensity_ = value;
            return this;
        }

        public static final int TACTILE_FEEDBACK_FIELD_NUMBER = 2;

        public boolean hasTactileFeedback() {
            return this.oneofTactileIntensityCase_ == 2;
        }

        public int getTactileFeedback() {
            if (this.oneofTactileIntensityCase_ == 2) {
                return (Integer) this.oneofTactileIntensity_;
            }
            return 0;
        }

        /**
         * Makes field 2 the active member, dropping any tactileIntensity held in the shared slot.
         */
        public SystemSettings setTactileFeedback(int value) {
            this.oneofTactileIntensityCase_ = 2;
            this.oneofTactileIntensity_ = value;
            return this;
        }

        // optional float compassNullingAngle = 3;
        public float compassNullingAngle;

        public SystemSettings() {
            clear();
        }

        /**
         * Clearing the oneof is part of the reset, so a cleared message has neither tactile member
         * set.
         */
        public SystemSettings clear() {
            compassNulling = 0;
            compassNullingAngle = 0F;
            clearOneofTactileIntensity();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(
                com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // compassNulling is skipped at 0, its NONE value.
            if (this.compassNulling != 0) {
                output.writeInt32(1, this.compassNulling);
            }
            // Only the active oneof member is written, and it is written even when its value is 0;
            // field 2 uses enum encoding and field 5 int32, both as varints.
            if (this.oneofTactileIntensityCase_ == 2) {
                output.writeEnum(2, (Integer) this.oneofTactileIntensity_);
            }
            // The bit comparison writes -0.0f but skips positive zero.
            if (java.lang.Float
                    .floatToIntBits(this.compassNullingAngle)
                    != java.lang.Float.floatToIntBits(0F)) {
                output.writeFloat(3, this.compassNullingAngle);
            }
            if (this.oneofTactileIntensityCase_ == 5) {
                output.writeInt32(5, (Integer) this.oneofTactileIntensity_);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // These conditions mirror writeTo exactly, so the computed size equals the bytes
            // written.
            int size = super.computeSerializedSize();
            if (this.compassNulling != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(1, this.compassNulling);
            }
            if (this.oneofTactileIntensityCase_ == 2) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeEnumSize(2,
                                (Integer) this.oneofTactileIntensity_);
            }
            if (java.lang.Float
                    .floatToIntBits(this.compassNullingAngle)
                    != java.lang.Float.floatToIntBits(0F)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeFloatSize(3, this.compassNullingAngle);
            }
            if (this.oneofTactileIntensityCase_ == 5) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(5,
                                (Integer) this.oneofTactileIntensity_);
            }
            return size;
        }

        @Override
        public SystemSettings mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8, field 1: only 0, 1 and 2 are kept; other values are read and
                    // discarded, leaving compassNulling unchanged.
                    case 8: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                this.compassNulling = value;
                                break;
                        }
                        break;
                    }
                    // Tag 16, field 2: any enum number is accepted and replaces the current oneof
                    // member; if both fields 2 and 5 occur in the input, the one read last wins.
                    case 16: {
                        this.oneofTactileIntensity_ = input.readEnum();
                        this.oneofTactileIntensityCase_ = 2;
                        break;
                    }
                    // Tag 29 is field 3 as a fixed 32-bit float (3 << 3 | 5).
                    case 29: {
                        this.compassNullingAngle = input.readFloat();
                        break;
                    }
                    // Tag 40 is field 5 as a varint (5 << 3 | 0), stored in the same slot as field
                    // 2.
                    case 40: {
                        this.oneofTactileIntensity_ = input.readInt32();
                        this.oneofTactileIntensityCase_ = 5;
                        break;
                    }
                    // Unknown fields are skipped; a false result from parseUnknownField ends
                    // parsing and returns the message as read so far.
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
         * Decodes a complete byte array into a fresh SystemSettings, throwing
         * InvalidProtocolBufferNanoException on malformed data.
         */
        public static SystemSettings parseFrom(byte[] data)
                throws com.google.protobuf.nano
                .InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano
                    .mergeFrom(new SystemSettings(), data);
        }

        public static SystemSettings parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new SystemSettings().mergeFrom(input);
        }
    }
}
