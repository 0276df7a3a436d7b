/*
 * Stand-in for ThingML's BGLib (org.thingml.bglib), which no registry serves. Written from the
 * calls of HIDCom and the BGAPI packet facts, not from BGLib's source.
 */
package org.thingml.bglib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Encodes each send_* command onto the transport, and decodes the packets the transport reads
 * into the receive_* calls of the listeners. Messages that no listener method takes are dropped.
 */
public class BGAPI implements BGAPITransportListener {

    private final BGAPITransport transport;
    private final List<BGAPIListener> listeners = new CopyOnWriteArrayList<BGAPIListener>();

    public BGAPI(BGAPITransport transport) {
        this.transport = transport;
        transport.addListener(this);
    }

    public BGAPITransport getLowLevelDriver() {
        return transport;
    }

    public void addListener(BGAPIListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BGAPIListener listener) {
        listeners.remove(listener);
    }

    public void disconnect() {
        transport.removeListener(this);
        transport.stop();
    }

    private void send(BGAPIPacket packet) {
        transport.sendPacket(packet.toBytes());
    }

    private static BGAPIPacket command(int cls, int id) {
        return new BGAPIPacket(false, cls, id);
    }

    public void send_system_reset(int boot_in_dfu) {
        send(command(0, 0).u8(boot_in_dfu));
    }

    public void send_system_hello() {
        send(command(0, 1));
    }

    public void send_attclient_read_by_group_type(int connection, int start, int end, byte[] uuid) {
        send(command(4, 1).u8(connection).u16(start).u16(end).array(uuid));
    }

    public void send_attclient_find_information(int connection, int start, int end) {
        send(command(4, 3).u8(connection).u16(start).u16(end));
    }

    public void send_attclient_read_by_handle(int connection, int chrhandle) {
        send(command(4, 4).u8(connection).u16(chrhandle));
    }

    public void send_attclient_attribute_write(int connection, int atthandle, byte[] data) {
        send(command(4, 5).u8(connection).u16(atthandle).array(data));
    }

    public void send_attclient_write_command(int connection, int atthandle, byte[] data) {
        send(command(4, 6).u8(connection).u16(atthandle).array(data));
    }

    public void send_gap_discover(int mode) {
        send(command(6, 2).u8(mode));
    }

    public void send_gap_connect_direct(BDAddr address, int addr_type, int conn_interval_min, int conn_interval_max, int timeout, int latency) {
        send(command(6, 3).addr(address).u8(addr_type).u16(conn_interval_min).u16(conn_interval_max).u16(timeout).u16(latency));
    }

    public void send_gap_end_procedure() {
        send(command(6, 4));
    }

    public void send_gap_set_scan_parameters(int scan_interval, int scan_window, int active) {
        send(command(6, 7).u16(scan_interval).u16(scan_window).u8(active));
    }

    @Override
    public void packetSent(byte[] packet) {
    }

    @Override
    public void packetReceived(byte[] packet) {
        BGAPIPacket.Reader r = new BGAPIPacket.Reader(packet);
        int message = (r.isEvent() ? 0x10000 : 0) | (r.cls() << 8) | r.id();
        for (BGAPIListener l : listeners) {
            BGAPIPacket.Reader p = new BGAPIPacket.Reader(packet);
            switch (message) {
                case 0x0001:
                    l.receive_system_hello();
                    break;
                case 0x0404:
                    l.receive_attclient_read_by_handle(p.u8(), p.u16());
                    break;
                case 0x0406:
                    l.receive_attclient_write_command(p.u8(), p.u16());
                    break;
                case 0x0603:
                    l.receive_gap_connect_direct(p.u16(), p.u8());
                    break;
                case 0x0604:
                    l.receive_gap_end_procedure(p.u16());
                    break;
                case 0x10200:
                    l.receive_attributes_value(p.u8(), p.u8(), p.u16(), p.u16(), p.array());
                    break;
                case 0x10300:
                    l.receive_connection_status(p.u8(), p.u8(), p.addr(), p.u8(), p.u16(), p.u16(), p.u16(), p.u8());
                    break;
                case 0x10304:
                    l.receive_connection_disconnected(p.u8(), p.u16());
                    break;
                case 0x10401:
                    l.receive_attclient_procedure_completed(p.u8(), p.u16(), p.u16());
                    break;
                case 0x10402:
                    l.receive_attclient_group_found(p.u8(), p.u16(), p.u16(), p.array());
                    break;
                case 0x10403:
                    l.receive_attclient_attribute_found(p.u8(), p.u16(), p.u16(), p.u8(), p.array());
                    break;
                case 0x10404:
                    l.receive_attclient_find_information_found(p.u8(), p.u16(), p.array());
                    break;
                case 0x10405:
                    l.receive_attclient_attribute_value(p.u8(), p.u16(), p.u8(), p.array());
                    break;
                case 0x10600:
                    l.receive_gap_scan_response(p.i8(), p.u8(), p.addr(), p.u8(), p.u8(), p.array());
                    break;
                default:
                    break;
            }
        }
    }
}
