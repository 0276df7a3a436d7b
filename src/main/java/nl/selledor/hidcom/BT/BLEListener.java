/*
 * Receives BGAPI events from a BLED112 dongle and turns them into shared state and wake-ups for
 * the thread that sent a command. Scan responses fill a device list by name and address. A
 * connection status event starts service discovery, and each completed attribute procedure drives
 * the next step until the attributes of every service are known. Callers that wait put a
 * BLEmessage into message and wait on it, while the handlers set its text and notify it, so
 * message must be non-null before any event that touches it arrives. Attribute values that are not
 * Device Information strings go to msgQueue as data messages.
 */
package nl.selledor.hidcom.BT;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;

import nl.selledor.hidcom.HIDCom;
import nl.selledor.hidcom.comMsg;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.thingml.bglib.BDAddr;
import org.thingml.bglib.BGAPI;
import org.thingml.bglib.BGAPIDefaultListener;

public class BLEListener extends BGAPIDefaultListener {

	private static final Logger LOG = Logger.getLogger(HIDCom.class);

	/**
	 * Filled by scan responses and read when connecting; getBLEDevicesList hands out this same
	 * instance.
	 */
	private BLEDeviceList devList = new BLEDeviceList();

	/**
	 * Set by the owner after construction; discovery and getBLEDeviceInformation send their
	 * requests through it.
	 */
	BGAPI impl;
	/**
	 * Discovery runs IDLE -> SERVICES (primary service groups arrive) -> ATTRIBUTES (one
	 * find_information per service) -> DONE. Once DONE, status events are ignored and successful
	 * procedure completions count as write acknowledgements, until a disconnect sets IDLE again.
	 */
	private enum discovery_states { IDLE, SERVICES, ATTRIBUTES, DONE };
	private discovery_states discovery_state = discovery_states.IDLE;
	/**
	 * Walks the services of bledevice, one step per completed procedure.
	 */
	private Iterator<BLEService> discovery_it = null;
	/**
	 * Service whose find_information request is in flight; each attribute found is added to it.
	 */
	private BLEService discovery_srv = null;
	/**
	 * -1 means no link; the GAP connect reply sets 0 and the status event sets the real handle.
	 */
	protected int connection = -1;
	/**
	 * Entry of the linked device, looked up by address; null while there is no link.
	 */
	private BLEDevice bledevice = null;

	/**
	 * Replaced by the caller before each request, so each wait sees only replies to its own
	 * request.
	 */
	protected BLEmessage message;

	/**
	 * May be null; each use checks for that first.
	 */
	private  BlockingQueue<comMsg> msgQueue = null;

	public BLEListener(BlockingQueue<comMsg> msgQueue) {
		this.msgQueue = msgQueue;
	}

	public void receive_system_get_info(Integer major, Integer minor, Integer patch, Integer build,
			Integer ll_version, Integer protocol_version, Integer hw) {
		LOG.log(Level.INFO,"get_info_rsp :" + major + "." + minor + "." + patch + " (" + build + ") ll=" + ll_version + " hw=" + hw);
	}

	@Override
	public void receive_system_hello() {
		// The text contains "BLED112", which is what connectBLE112 tests after its wait.
		synchronized(message){
			message.setText("Found BLED112 Dongle!");
			LOG.log(Level.INFO,message.getText());
			message.notify();
		}
	}

	@Override
	public synchronized void receive_gap_scan_response(int rssi, int packet_type, BDAddr sender, int address_type, int bond, byte[] data) {
		// Advertising bytes are read as the name; when the result is empty, no name lookup is done
		// and a new entry is made for the sender address.
		String name = new String(data).trim();

		BLEDevice d = null;
		// A named device already listed is reused; otherwise a new entry by address is added and
		// takes the scanned name only if it is longer than its current one.
		if (!name.isEmpty()) d = devList.getFromName(name);
		if (d == null) {
			d = new BLEDevice(sender.toString());
			devList.add(d);
			if (d.getName().length() < name.length()) d.setName(name);
		}
		d.setRssi(rssi);
		// changed is called for reused and new entries alike, after the RSSI update.
		devList.changed(d);
	}

	public BLEDeviceList getBLEDevicesList(){
		return devList;
	}

	@Override
	public void receive_connection_status(int conn, int flags, BDAddr address, int address_type, int conn_interval, int timeout, int latency, int bonding) {

		// After discovery reaches DONE, status events change nothing here until the link is gone.
		if(discovery_state != discovery_states.DONE) {
			LOG.log(Level.INFO,"BLEListener: Connected with: [" + address.toString() + "] Conn = " + conn + " Flags = " + flags + " Address_type = " + address_type + " conn_interval = " + conn_interval + " timeout = " + timeout + " latency = " + latency + " bonding = " + bonding);

			// Any nonzero flags value counts as a live link, zero as a lost one.
			if(flags != 0) {	//Connection ok
				// If the address is not in devList, bledevice stays null, group results are
				// dropped and discovery never reaches DONE, so the caller's wait times out.
				bledevice = devList.getFromAddress(address.toString());

				connection = conn;

				LOG.log(Level.INFO,"BLEListener: Discovering BLE Services.. please wait..");
				discovery_state = discovery_states.SERVICES;
				// Asks for service groups over handles 1 to 0x3000; each group arrives in
				// receive_attclient_group_found and the end of the request in
				// receive_attclient_procedure_completed.
				impl.send_attclient_read_by_group_type(connection,1,0x3000,new byte[]{0x00,0x28});

			} else {	//Connection Lost
				LOG.log(Level.INFO,"Connection lost!");
				connection = -1;
				bledevice = null;
			}
		}
	}

	@Override
	public void receive_attclient_procedure_completed(int connection, int result, int chrhandle) {
		// The first completion after the group read starts attribute discovery, and each later one
		// moves on one service. With three services that makes four completions: three send
		// find_information and the fourth sets DONE.
		if (discovery_state != discovery_states.IDLE && discovery_state != discovery_states.DONE && bledevice != null) {
			if (discovery_state == discovery_states.SERVICES) {
				discovery_it = bledevice.getServices().values().iterator();
				discovery_state = discovery_states.ATTRIBUTES;
			}

			if (discovery_state == discovery_states.ATTRIBUTES) {
				if (discovery_it.hasNext()) {
					discovery_srv = discovery_it.next();
					// Only one find_information is in flight at a time, because its results go to
					// the single discovery_srv.
					impl.send_attclient_find_information(connection, discovery_srv.getStart(), discovery_srv.getEnd());
				} else {
					discovery_state = discovery_states.DONE;
					LOG.log(Level.INFO,"BLEListener: Discovery done");
					// Wakes the second wait in connectSelledorCM, which otherwise reports "Service
					// scan timeout".
					synchronized(message){
						message.setText("Discovery state DONE");
						message.notify();
					}


				}
			}
		}

		// During discovery an error code is only logged; the steps above have already moved on.
		if(result != 0){
			LOG.log(Level.ERROR,"ERROR: Attribute Procedure Completed with error code 0x" + Integer.toHexString(result));
		}
		else if (discovery_state == discovery_states.DONE){
			// The completion that sets DONE also reaches this branch and overwrites the text with
			// attclientProcedureCompleted; connectSelledorCM only checks that Error is gone. Later
			// completions acknowledge attribute writes from sendDataBytes.
			LOG.log(Level.INFO,"BLEListener: message successfully send (con:"+connection+" - attrhandle: "+ chrhandle+")");
			synchronized(message){
				message.setText("attclientProcedureCompleted");
				message.notify();
			}
		}
	}

	@Override
	public void receive_attclient_group_found(int connection, int start, int end, byte[] uuid) {
		if(bledevice != null) {
			BLEService srv = new BLEService(uuid, start, end);

			// Keyed by UUID string, so a repeated UUID replaces the earlier service.
			bledevice.getServices().put(srv.getUuidString(), srv);

		}
	}

	@Override
	public void receive_attclient_attribute_found(int connection, int chrdecl, int value, int properties, byte[] uuid) {
	}

	@Override
	public void receive_attclient_write_command(int connection, int result) {
		LOG.log(Level.INFO,"ATT client write to connection:"+connection+" with result: "+result);

		// In DONE state a zero result wakes sendDataBytes the same way a completed procedure does.
		if(result != 0){
			LOG.log(Level.ERROR,"ERROR: Att write Procedure Completed with error code 0x" + Integer.toHexString(result));
		}
		else if (discovery_state == discovery_states.DONE){
			LOG.log(Level.INFO,"BLEListener: message successfully send (con:"+connection+")");
			synchronized(message){
				message.setText("attclientProcedureCompleted");
				message.notify();
			}
		}
	}

	@Override
	public void receive_attclient_find_information_found(int connection, int chrhandle, byte[] uuid) {
		// Ignored outside attribute discovery.
		if(discovery_state == discovery_states.ATTRIBUTES && discovery_srv != null) {
			BLEAttribute att = new BLEAttribute(uuid, chrhandle);
			discovery_srv.getAttributes().add(att);
		}
	}

	@Override
	public void receive_attclient_attribute_value(int connection, int atthandle, int type, byte[] value) {
		boolean foundAtt = false;
		// Values of the four known Device Information characteristics are only logged. Any other
		// value goes to msgQueue as a data message, also from a device without that service.
		BLEService deviceInformation = (bledevice == null) ? null : bledevice.getServices().get(SelledorBLEDevice.DEVICE_INFORMATION_UUID);
		if (deviceInformation != null) for(BLEAttribute att : deviceInformation.getAttributes()) {
			if(att.handle == atthandle) {
				switch(att.getUuidString()) {
				case SelledorBLEDevice.MANUFACTURER_NAME_STRING_UUID: LOG.log(Level.INFO,"BLEListener: Receive: MANUFACTURER_NAME_STRING: " + new String(value));
				foundAtt = true;
				break;
				case SelledorBLEDevice.MODEL_NUMBER_STRING_UUID: LOG.log(Level.INFO,"BLEListener: Receive: MODEL_NUMBER_STRING: " + new String(value));
				foundAtt = true;
				break;
				case SelledorBLEDevice.FIRMWARE_REVISION_STRING_UUID: LOG.log(Level.INFO,"BLEListener: Receive: FIRMWARE_REVISION_STRING: " + new String(value));
				foundAtt = true;
				break;
				case SelledorBLEDevice.SOFTWARE_REVISION_STRING_UUID: LOG.log(Level.INFO,"BLEListener: Receive: SOFTWARE_REVISION_STRING: " + new String(value));
				foundAtt = true;
				break;
				}
			}
		}

		if (!foundAtt) {
			// Checking remaining capacity first keeps add from throwing IllegalStateException on a
			// full bounded queue; a full or missing queue drops the value with a log line.
			if(msgQueue != null && msgQueue.remainingCapacity() > 0) {
				msgQueue.add(new comMsg(comMsg.Connection.BT, comMsg.type.dataMsg, value));
			} else {
				LOG.log(Level.INFO,"BLEListener: ERROR : queue full.");
			}
		}
	}

	@Override
	public void receive_attributes_value(int connection, int reason, int handle, int offset, byte[] value) {
		LOG.log(Level.INFO,"BLEListener: Attribute Value att=" + Integer.toHexString(handle) + " val = " + bytesToString(value));
	}

	@Override
	public void receive_gap_end_procedure(int result) {
		LOG.log(Level.INFO,"BLEListener: GAP end procedure. Val=" + result);
	}

	@Override
	public void receive_gap_connect_direct(int result, int connection_handle) {
		if(result == 0)  {

			LOG.log(Level.INFO,"BLEListener: GAP connect direct succesfull");
			connection = 0; // default
			synchronized(message){
				message.setText("GAP connected");
				message.notify();
			}
		}
		else {
			synchronized(message){
				message.setText("GAP connection failed");
				message.notify();
			}
			LOG.log(Level.INFO,"BLEListener: GAP connect direct failed. Error: " + result);
		}
	}

	@Override
	public void receive_connection_disconnected(int connection, int reason) {
		LOG.log(Level.INFO,"BLEListener: Disconnected event. Reason: ");
		switch (reason) {
		case 0x0208:
			LOG.log(Level.INFO,"BLEListener: Connection Timeout");
			break;
		case 0x023E:
			LOG.log(Level.INFO,"BLEListener: Connection Failed to be Established");
			break;
		default:
			LOG.log(Level.INFO,"BLEListener: Unknown reaseon (" + reason + ")");
		}
		LOG.log(Level.INFO,"");
		// The next connect discovers the services again, on the handle its status event gives.
		discovery_state = discovery_states.IDLE;
		connection = -1;
		// Reports the disconnect through the queue; BLEManager's own state is not changed here.
		if(msgQueue != null) msgQueue.add(new comMsg(comMsg.Connection.BT, comMsg.type.systemMsg, comMsg.systemRequest.disconnectedRequest));
	}

	@Override
	public void receive_attclient_read_by_handle(int connection, int result) {
		if(result != 0) LOG.log(Level.INFO,"BLEListener: read by handle: " + intToHex(result));
	}

	/**
	 * Masking with 0xFF prints each byte unsigned and without padding: {0x0A, (byte)0xF0} gives "[
	 * a f0 ]".
	 */
	public String bytesToString(byte[] bytes){
		StringBuffer result = new StringBuffer();
		result.append("[ ");
		for (byte b : bytes) result.append(Integer.toHexString(b & 0xFF) + " ");
		result.append("]");
		return result.toString();
	}

	public String intToHex(int myInt){
		// Pads to at least two hex digits: 5 gives "0x05", 0x1A3 gives "0x1A3".
		return String.format("0x%02X", myInt);
	}

	/**
	 * Collects the write, read and notify handles of the custom service, scanning its attributes
	 * in discovery order. The range start..end holds both ends, e.g. start 0x10, end 0x20 gives 17
	 * iterations. A device without the service gets no handles.
	 */
	public void getSelledorBLEAttributes(SelledorBLEDevice descriptor) {
		int notifyHandle = 0;
		int writeHandle = 0;
		int readHandle = 0;
		boolean first = true;

		BLEService selledorService = bledevice.getServices().get(SelledorBLEDevice.SERVICE_UUID);
		ArrayList<BLEAttribute> attributeList = (selledorService == null) ? new ArrayList<BLEAttribute>() : selledorService.getAttributes();

		// A missing service gives an empty list and zero iterations.
		int numberOfAtts = (selledorService == null) ? 0 : selledorService.end - selledorService.start + 1;

		for (int i = 0; i<numberOfAtts; i++){

			String att = attributeList.get(i).getUuidString();
			// UUID strings longer than 10 characters are matched against the write and read UUIDs,
			// shorter ones against the client configuration UUID.
			if (att.length() > 10){
				if (att.equals(SelledorBLEDevice.WRITENOTIFY_UUID)){
					// the first match is skipped; the second one is the write handle
					if (first){
						first = false;
					}
					else{
						writeHandle = attributeList.get(i).handle;
					}
				}
				if (att.equals(SelledorBLEDevice.READ_UUID)){
					// If several attributes match, the last one in the range wins; the same holds
					// for the notify handle.
					readHandle = attributeList.get(i).handle;
				}
			}
			else{
				if (att.equals(SelledorBLEDevice.CLIENT_CHARACTERISTIC_CONFIGURATION_UUID)){
					notifyHandle = attributeList.get(i).handle;
				}
			}
		}

		// Handles not found stay 0. checkSelledorBLEServices treats 0 as missing.
		if ((notifyHandle == 0) || (writeHandle == 0) || (readHandle == 0)) LOG.log(Level.ERROR,"BLEListener: Couldn't find handles!");

		// Handles are stored even when some are 0, so the caller's check sees the missing ones.
		descriptor.setHandles(writeHandle, readHandle, notifyHandle);
	}

	/**
	 * Reads each of the four Device Information strings by handle, 200 ms apart; the answers come
	 * back through receive_attclient_attribute_value, which only logs them.
	 */
	public void getBLEDeviceInformation(){
		try {
			Enumeration<String> enumKey = bledevice.getServices().keys();
			while(enumKey.hasMoreElements()) {
				String key = enumKey.nextElement();
				if(key.equals(SelledorBLEDevice.DEVICE_INFORMATION_UUID)) {
					for(BLEAttribute att : bledevice.getServices().get(key).getAttributes()) {

						switch(att.getUuidString()) {
						case SelledorBLEDevice.MANUFACTURER_NAME_STRING_UUID: LOG.log(Level.INFO,"Request: MANUFACTURER_NAME_STRING");
						impl.send_attclient_read_by_handle(connection, att.handle);
						Thread.sleep(200);
						break;
						case SelledorBLEDevice.MODEL_NUMBER_STRING_UUID: LOG.log(Level.INFO,"Request: MODEL_NUMBER_STRING");
						impl.send_attclient_read_by_handle(connection, att.handle);
						Thread.sleep(200);
						break;
						case SelledorBLEDevice.FIRMWARE_REVISION_STRING_UUID: LOG.log(Level.INFO,"Request: FIRMWARE_REVISION_STRING");
						impl.send_attclient_read_by_handle(connection, att.handle);
						Thread.sleep(200);
						break;
						case SelledorBLEDevice.SOFTWARE_REVISION_STRING_UUID: LOG.log(Level.INFO,"Request: SOFTWARE_REVISION_STRING");
						impl.send_attclient_read_by_handle(connection, att.handle);
						Thread.sleep(200);
						break;
						}
					}
				}
			}
		} catch (Exception e){
			// Any exception, not only an interrupt, ends the loop here with this one log line.
			LOG.log(Level.INFO,"BLEListener: thread sleep interrupted");
		}


	}
}
