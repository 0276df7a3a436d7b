/*
 * Stand-in for ThingML's BGLib (org.thingml.bglib), which no registry serves. Written from the
 * calls of HIDCom and the BGAPI packet facts, not from BGLib's source.
 */
package org.thingml.bglib;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Writes BGAPI packets to a stream and, on its own thread, reads packets from another: a 4-byte
 * header whose low three bits of byte 0 and byte 1 give the payload length, then the payload.
 */
public class BGAPITransport implements Runnable {

    private final DataInputStream in;
    private final OutputStream out;
    private final List<BGAPITransportListener> listeners = new CopyOnWriteArrayList<BGAPITransportListener>();
    private volatile boolean running = true;

    public BGAPITransport(InputStream in, OutputStream out) {
        this.in = new DataInputStream(in);
        this.out = out;
    }

    public void start() {
        Thread reader = new Thread(this, "BGAPI-Transport");
        reader.setDaemon(true);
        reader.start();
    }

    public void stop() {
        running = false;
    }

    public void addListener(BGAPITransportListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BGAPITransportListener listener) {
        listeners.remove(listener);
    }

    public synchronized void sendPacket(byte[] packet) {
        try {
            out.write(packet);
            out.flush();
        } catch (IOException e) {
            return;
        }
        for (BGAPITransportListener listener : listeners) {
            listener.packetSent(packet);
        }
    }

    /**
     * Ends when the stream ends or fails, or after stop() once the next packet is in.
     */
    @Override
    public void run() {
        try {
            while (running) {
                byte[] header = new byte[4];
                in.readFully(header);
                int length = ((header[0] & 0x07) << 8) | (header[1] & 0xFF);
                byte[] packet = new byte[4 + length];
                System.arraycopy(header, 0, packet, 0, 4);
                in.readFully(packet, 4, length);
                if (!running) {
                    break;
                }
                for (BGAPITransportListener listener : listeners) {
                    try {
                        listener.packetReceived(packet);
                    } catch (RuntimeException e) {
                        // a failing listener must not stop the reading
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            running = false;
        }
    }
}
