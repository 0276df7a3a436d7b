/*
 * Stand-in for ThingML's BGLib (org.thingml.bglib), which no registry serves. Written from the
 * calls of HIDCom and the BGAPI packet facts, not from BGLib's source.
 */
package org.thingml.bglib;

/**
 * The responses and events that BGAPI decodes, one method each.
 */
public interface BGAPIListener {

    void receive_system_hello();

    void receive_attributes_value(int connection, int reason, int handle, int offset, byte[] value);

    void receive_connection_status(int conn, int flags, BDAddr address, int address_type, int conn_interval, int timeout, int latency, int bonding);

    void receive_connection_disconnected(int connection, int reason);

    void receive_attclient_read_by_handle(int connection, int result);

    void receive_attclient_write_command(int connection, int result);

    void receive_attclient_procedure_completed(int connection, int result, int chrhandle);

    void receive_attclient_group_found(int connection, int start, int end, byte[] uuid);

    void receive_attclient_attribute_found(int connection, int chrdecl, int value, int properties, byte[] uuid);

    void receive_attclient_find_information_found(int connection, int chrhandle, byte[] uuid);

    void receive_attclient_attribute_value(int connection, int atthandle, int type, byte[] value);

    void receive_gap_scan_response(int rssi, int packet_type, BDAddr sender, int address_type, int bond, byte[] data);

    void receive_gap_connect_direct(int result, int connection_handle);

    void receive_gap_end_procedure(int result);
}
