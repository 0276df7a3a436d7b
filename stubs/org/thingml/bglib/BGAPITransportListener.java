/*
 * Stand-in for ThingML's BGLib (org.thingml.bglib), which no registry serves. Written from the
 * calls of HIDCom and the BGAPI packet facts, not from BGLib's source.
 */
package org.thingml.bglib;

/**
 * Gets each whole packet, header included, that the transport writes or reads.
 */
public interface BGAPITransportListener {

    void packetSent(byte[] packet);

    void packetReceived(byte[] packet);
}
