/*
 * Stand-in for ThingML's BGLib (org.thingml.bglib), which no registry serves. Written from the
 * calls of HIDCom and the BGAPI packet facts, not from BGLib's source.
 */
package org.thingml.bglib;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Logs every packet that passes the transport, in hex, at DEBUG.
 */
public class BGAPIPacketLogger implements BGAPITransportListener {

    private static final Logger LOG = Logger.getLogger(BGAPIPacketLogger.class);

    @Override
    public void packetSent(byte[] packet) {
        LOG.log(Level.DEBUG, "BGAPI >> " + hex(packet));
    }

    @Override
    public void packetReceived(byte[] packet) {
        LOG.log(Level.DEBUG, "BGAPI << " + hex(packet));
    }

    private static String hex(byte[] packet) {
        StringBuilder text = new StringBuilder();
        for (byte b : packet) {
            text.append(String.format("%02X ", b & 0xFF));
        }
        return text.toString().trim();
    }
}
