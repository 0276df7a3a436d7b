/*
 * Defines SystemStatus, a device status message carrying a report type, battery charge and
 * voltage, hardware, firmware and device id strings, and a tactile feedback flag, and encodes it
 * in the protobuf wire format. Not all of its defaults are zero: type starts at Battery (2), the
 * strings at "none" and tactileFeedback at 1. clear() sets these values, and writeTo and
 * computeSerializedSize leave out any field equal to its default. mergeFrom keeps the default for
 * every absent field, so a value equal to its default survives a round trip without being sent.
 */
package nl.selledor.ntp.proto.nano;

public interface ProtocolSystemStatus {

    public static final class SystemStatus extends
            com.google.protobuf.nano.MessageNano {

        /**
         * The shared zero-length array is published through a volatile field so an instance
         * created under the lock is seen by later lock-free reads.
         */
        private static volatile SystemStatus[] _emptyArray;

        /**
         * Uses double-checked locking on the library's shared lock, so at most one empty array is
         * ever created.
         */
        public static SystemStatus[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SystemStatus[0];
                    }
                }
            }
            return _emptyArray;
        }

        // enum type
        public static final int AllInfo = 0;
        public static final int Connect = 1;
        public static final int Battery = 2;
        public static final int HardwareVersion = 3;
        public static final int FirmwareVersion = 4;
        /**
         * Value 5 is not defined in this group, and mergeFrom drops it when read.
         */
        public static final int Disconnect = 6;
        public static final int TactileFeedbackStatus = 7;
        public static final int ShutdownRequest = 8;

        // field 1, defaults to Battery
        public int type;

        // optional uint32 batterySOC = 2;
        public int batterySOC;

        // optional float batteryVoltage = 3;
        public float batteryVoltage;

        // optional string hwVersion = 4;
        public String hwVersion;

        // optional string fwVersion = 5;
        public String fwVersion;

        // optional string deviceID = 7;
        public String deviceID;

        // optional int32 tactileFeedback = 6;
        public int tactileFeedback;

        public SystemStatus() {
            clear();
        }

        /**
         * Sets the non-zero defaults that writeTo and computeSerializedSize compare against as
         * literals, so a default changed here must change there too.
         */
        public SystemStatus clear() {
            type = 2;
            batterySOC = 0;
            batteryVoltage = 0F;
            hwVersion = "none";
            fwVersion = "none";
            deviceID = "none";
            tactileFeedback = 1;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(
                com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // type is skipped when it equals its default 2, so a Battery message omits field 1 and
            // reads back as Battery, while type 0 (AllInfo) is written.
            if (this.type != 2) {
                output.writeInt32(1, this.type);
            }
            if (this.batterySOC != 0) {
                output.writeUInt32(2, this.batterySOC);
            }
            if (java.lang.Float
                    .floatToIntBits(this.batteryVoltage)
                    != java.lang.Float.floatToIntBits(0F)) {
                output.writeFloat(3, this.batteryVoltage);
            }
            // Strings are compared by content with equals, so only a value other than "none" is
            // sent; an empty string is written as a zero-length field.
            if (!this.hwVersion.equals("none")) {
                output.writeString(4, this.hwVersion);
            }
            if (!this.fwVersion.equals("none")) {
                output.writeString(5, this.fwVersion);
            }
            // Fields go out in number order, so tactileFeedback (field 6) is written before
            // deviceID (field 7) even though deviceID is declared earlier.
            if (this.tactileFeedback != 1) {
                output.writeInt32(6, this.tactileFeedback);
            }
            if (!this.deviceID.equals("none")) {
                output.writeString(7, this.deviceID);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each test here matches the one in writeTo, including the non-zero defaults, so the
            // computed size equals the bytes written.
            if (this.type != 2) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(1, this.type);
            }
            if (this.batterySOC != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(2, this.batterySOC);
            }
            if (java.lang.Float
                    .floatToIntBits(this.batteryVoltage)
                    != java.lang.Float.floatToIntBits(0F)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeFloatSize(3, this.batteryVoltage);
            }
            if (!this.hwVersion.equals("none")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(4, this.hwVersion);
            }
            if (!this.fwVersion.equals("none")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(5, this.fwVersion);
            }
            if (this.tactileFeedback != 1) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(6, this.tactileFeedback);
            }
            if (!this.deviceID.equals("none")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(7, this.deviceID);
            }
            return size;
        }

        @Override
        public SystemStatus mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8, field 1: accepts 0 to 4 and 6 to 8; an unlisted value such as 5 is
                    // read and ignored, leaving type at its previous value.
                    case 8: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 6:
                            case 7:
                            case 8:
                                this.type = value;
                                break;
                        }
                        break;
                    }
                    // Tag 16 is field 2 as a varint, read as an unsigned 32-bit value into an int.
                    case 16: {
                        this.batterySOC = input.readUInt32();
                        break;
                    }
                    // Tag 29 is field 3 as a fixed 4-byte float (3 << 3 | 5).
                    case 29: {
                        this.batteryVoltage = input.readFloat();
                        break;
                    }
                    // Tags 34, 42 and 58 are fields 4, 5 and 7 with wire type 2, length-delimited;
                    // for example, 4 << 3 | 2 = 34.
                    case 34: {
                        this.hwVersion = input.readString();
                        break;
                    }
                    case 42: {
                        this.fwVersion = input.readString();
                        break;
                    }
                    // Tag 48, field 6: only 0 and 1 are stored; other numbers leave
                    // tactileFeedback unchanged.
                    case 48: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                                this.tactileFeedback = value;
                                break;
                        }
                        break;
                    }
                    case 58: {
                        this.deviceID = input.readString();
                        break;
                    }
                    // Unknown fields are skipped; a false result from parseUnknownField ends
                    // parsing and returns the message read so far.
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
         * Decodes a complete byte array into a fresh SystemStatus, so absent fields keep the
         * clear() defaults; malformed data raises InvalidProtocolBufferNanoException.
         */
        public static SystemStatus parseFrom(byte[] data)
                throws com.google.protobuf.nano
                .InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano
                    .mergeFrom(new SystemStatus(), data);
        }

        public static SystemStatus parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new SystemStatus().mergeFrom(input);
        }

    }
}
