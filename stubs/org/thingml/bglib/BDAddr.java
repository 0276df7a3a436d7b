/*
 * Stand-in for ThingML's BGLib (org.thingml.bglib), which no registry serves. Written from the
 * calls of HIDCom and the BGAPI packet facts, not from BGLib's source.
 */
package org.thingml.bglib;

/**
 * A Bluetooth device address. The bytes are held as they travel, least significant first; the
 * text is most significant first, e.g. 00:07:80:AB:CD:EF.
 */
public class BDAddr {

    private final byte[] byteAddr;

    public BDAddr(byte[] byteAddr) {
        this.byteAddr = byteAddr;
    }

    public static BDAddr fromString(String text) {
        String[] parts = text.split(":");
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[5 - i], 16);
        }
        return new BDAddr(bytes);
    }

    public byte[] getByteAddr() {
        return byteAddr;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int i = 5; i >= 0; i--) {
            text.append(String.format("%02X", byteAddr[i] & 0xFF));
            if (i > 0) {
                text.append(':');
            }
        }
        return text.toString();
    }
}
