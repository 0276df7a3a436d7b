/*
 * Stand-in for ThingML's BGLib (org.thingml.bglib), which no registry serves. Written from the
 * calls of HIDCom and the BGAPI packet facts, not from BGLib's source.
 */
package org.thingml.bglib;

import java.io.ByteArrayOutputStream;

/**
 * Builds one BGAPI packet: the 4-byte header (bit 7 of byte 0 set for an event, the payload
 * length in the low three bits of byte 0 and in byte 1, the class, the id), then the payload with
 * integers little-endian. Reader takes a packet apart in the same order.
 */
public class BGAPIPacket {

    private final boolean event;
    private final int cls;
    private final int id;
    private final ByteArrayOutputStream payload = new ByteArrayOutputStream();

    public BGAPIPacket(boolean event, int cls, int id) {
        this.event = event;
        this.cls = cls;
        this.id = id;
    }

    public BGAPIPacket u8(int value) {
        payload.write(value & 0xFF);
        return this;
    }

    public BGAPIPacket u16(int value) {
        payload.write(value & 0xFF);
        payload.write((value >> 8) & 0xFF);
        return this;
    }

    public BGAPIPacket addr(BDAddr address) {
        payload.write(address.getByteAddr(), 0, 6);
        return this;
    }

    /** uint8array: a length byte, then the bytes. */
    public BGAPIPacket array(byte[] bytes) {
        payload.write(bytes.length);
        payload.write(bytes, 0, bytes.length);
        return this;
    }

    public byte[] toBytes() {
        byte[] body = payload.toByteArray();
        byte[] packet = new byte[4 + body.length];
        packet[0] = (byte) ((event ? 0x80 : 0x00) | ((body.length >> 8) & 0x07));
        packet[1] = (byte) (body.length & 0xFF);
        packet[2] = (byte) cls;
        packet[3] = (byte) id;
        System.arraycopy(body, 0, packet, 4, body.length);
        return packet;
    }

    public static class Reader {

        private final byte[] packet;
        private int pos = 4;

        public Reader(byte[] packet) {
            this.packet = packet;
        }

        public boolean isEvent() {
            return (packet[0] & 0x80) != 0;
        }

        public int cls() {
            return packet[2] & 0xFF;
        }

        public int id() {
            return packet[3] & 0xFF;
        }

        public int u8() {
            return packet[pos++] & 0xFF;
        }

        public int i8() {
            return packet[pos++];
        }

        public int u16() {
            int value = (packet[pos] & 0xFF) | ((packet[pos + 1] & 0xFF) << 8);
            pos += 2;
            return value;
        }

        public BDAddr addr() {
            byte[] bytes = new byte[6];
            System.arraycopy(packet, pos, bytes, 0, 6);
            pos += 6;
            return new BDAddr(bytes);
        }

        public byte[] array() {
            int length = u8();
            byte[] bytes = new byte[length];
            System.arraycopy(packet, pos, bytes, 0, length);
            pos += length;
            return bytes;
        }
    }
}
