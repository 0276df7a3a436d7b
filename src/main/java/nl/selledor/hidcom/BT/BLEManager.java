/*
 * Drives a BLED112 dongle through BLEListener. connectBLE112 opens the serial port and confirms
 * the dongle with a hello, getBLEDevices scans for devices whose names contain "CM",
 * connectSelledorCM links to one and waits for discovery, and sendDataBytes writes to the device's
 * write handle. Requests and replies meet in a BLEmessage: the manager puts a fresh one into
 * bleListener.message before sending, then waits on it with a timeout while the listener sets its
 * text and notifies. connectBLE112 must succeed first, because it creates bgApi and bleListener,
 * and a device must be scanned before connectSelledorCM can find it by name.
 */
package nl.selledor.hidcom.BT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import nl.selledor.hidcom.HIDCom;
import nl.selledor.hidcom.comMsg;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.thingml.bglib.BDAddr;
import org.thingml.bglib.BGAPI;
import org.thingml.bglib.BGAPIPacketLogger;
import org.thingml.bglib.BGAPITransport;

public class BLEManager extends Thread {
	private static final Logger LOG = Logger.getLogger(HIDCom.class);

	/* BGLib */
	private static BGAPI bgApi;
	private static final int connectionAddressType = 0;
	/**
	 * Passed unchanged to send_gap_connect_direct in connectSelledorCM.
	 */
	private static final int connectionIntervalMin = 6;
	private static final int connectionIntervalMax = 12;
	private static final int connectionSlaveLatency = 0;
	private static final int connectionSupervisionTimeout = 100;
	/**
	 * When false, writes use attribute_write, acknowledged through
	 * receive_attclient_procedure_completed; when true, they use write_command, acknowledged
	 * through receive_attclient_write_command.
	 */
	private boolean useWriteCommand = false;
	private static final String SearchDeviceName = "CM";
	/**
	 * Static like bgApi, so shared by every instance; replaced on each connection attempt.
	 */
	private static BGAPIPacketLogger lowLevelLogger;
	private BLEListener bleListener;
	private SelledorBLEDevice selledorBLEDeviceDescriptor = new SelledorBLEDevice();
	/**
	 * Serial transport, kept across failed hello attempts so the port is opened only once until
	 * stopBTservice.
	 */
	private BGAPITransport bgapi;

	private BlockingQueue<comMsg> msgQueue;
	/**
	 * The string "null" marks no port, and connectBLE112 rejects it as such.
	 */
	private String BLE112Port = "null";

	private enum BLED112_state {
		NoHardware,
		SearchBLED112,
		BLED112Connected
	};
	/**
	 * NoHardware moves to SearchBLED112 once transport and listener are built, then to
	 * BLED112Connected once the hello is answered; a failed hello returns it to NoHardware.
	 */
	private BLED112_state bled112State = BLED112_state.NoHardware;
	public enum BLE_state {
		DISCONNECTED,
		CONNECTING,
		CONNECTED
	};
	/**
	 * connectSelledorCM sets CONNECTED after the services check and stopBTservice resets it; the
	 * listener's disconnect event leaves it unchanged.
	 */
	private BLE_state bleState = BLE_state.DISCONNECTED;

	private boolean BTEnabled = false;
	/**
	 * End of the last short write; timeDebugDelay measures from here.
	 */
	private long sendTime = 0;

	public BLEManager(ArrayBlockingQueue<comMsg> msgQueue) {
		this.msgQueue  = msgQueue;
		LOG.log(Level.INFO,"Starting bluetooth manager");
	}

	@Override
	public void run() {
		while(!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
		}
	}

	public void sendDataBytes(byte[] data) {
		int maxDataPacketLenght = 20;
		// Only logs unless the manager is enabled and CONNECTED.
		if(BTEnabled && isConnected()){
			// Data of 20 bytes or more goes in 20-byte chunks: 45 bytes become 20, 20 and 5.
			// Exactly 20 bytes make one chunk that still waits for its acknowledgement.
			if(data.length >= maxDataPacketLenght){
				List<byte[]> byteList = divideArray(data, maxDataPacketLenght);
				for(byte[] temp : byteList){
					BLEmessage message = new BLEmessage("sending data..");
					// Installed before the write so that the acknowledgement updates this chunk's
					// message.
					bleListener.message = message;
					if (useWriteCommand){
						bgApi.send_attclient_write_command(bleListener.connection, selledorBLEDeviceDescriptor.getWriteHandle(),temp);
					}
					else bgApi.send_attclient_attribute_write(bleListener.connection, selledorBLEDeviceDescriptor.getWriteHandle(), temp);
					LOG.log(Level.INFO,"BLEmanager: sending data [len:" + temp.length + "]");
					// Only full-size chunks wait up to 1 s for an acknowledgement, which may have
					// come already. Without one, the remaining chunks are abandoned. A final
					// shorter chunk is sent without waiting.
					if (temp.length == maxDataPacketLenght){
						synchronized(message){
							try {
								if(message.getText().equals("sending data..")) message.wait(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if(message.getText().equals("sending data..")){
							LOG.log(Level.INFO,"BLEmanager: Error while sending data. Didn't get a response");
							return;
						}
						try {
							// Short pause between acknowledged chunks.
							Thread.sleep(5);
						} catch (InterruptedException e) {}
					}
				}
			}
			else {
				// Shorter data goes out in one write with no wait for an acknowledgement.
				if (useWriteCommand){
					sendTime = System.currentTimeMillis();
					bgApi.send_attclient_write_command(bleListener.connection, selledorBLEDeviceDescriptor.getWriteHandle(),data);
					LOG.log(Level.DEBUG,"Sending data to TacOS, time through the BLEDManager.write (ms): "+(System.currentTimeMillis() - sendTime));
					// Restarted after the log so that timeDebugDelay measures from the end of the
					// write.
					sendTime = System.currentTimeMillis();
				}
				else{
					sendTime = System.currentTimeMillis();
					bgApi.send_attclient_attribute_write(bleListener.connection, selledorBLEDeviceDescriptor.getWriteHandle(), data);
					LOG.log(Level.DEBUG,"Sending data to TacOS, time through the BLEDManager.write (ms): "+(System.currentTimeMillis() - sendTime));
					sendTime = System.currentTimeMillis();
				}
				LOG.log(Level.INFO,"BLEmanager: sending data [len:" + data.length + "]");
			}
		}
		else LOG.log(Level.INFO,"BLEmanager: sendDataBytes called but isConneced: "+isConnected()+" or BTEnabled: "+BTEnabled);
	}

	/**
	 * Each slice is a copy, and only the last can be shorter than chunksize; 45 bytes in chunks of
	 * 20 give the ranges 0-20, 20-40 and 40-45.
	 */
	private static List<byte[]> divideArray(byte[] source, int chunksize) {
		List<byte[]> result = new ArrayList<>();
		int start = 0;
		while (start < source.length)
		{
			int end = Math.min(source.length, start + chunksize);
			result.add(Arrays.copyOfRange(source, start, end));
			start += chunksize;
		}
		return result;
	}

	public boolean connectBLE112(String port){
		// The string "null" counts as no port, matching the initial value of BLE112Port.
		if ((port == null) || (port.length() == 0) || (port.equals("null"))) return false;
		// An already connected dongle keeps its one BGAPI and listener.
		if(bled112State == BLED112_state.BLED112Connected) return true;
		if(bled112State == BLED112_state.NoHardware){
			LOG.log(Level.INFO,"Connecting BLED112 Dongle...");
			// A transport left from an earlier failed attempt is reused instead of opening the
			// port again.
			if(bgapi==null) {
				bgapi = BLED112.connectBLED112(port);
			}

			if(bgapi == null) return false;

			// A retry replaces the logger and BGAPI of the attempt before.
			if(bgApi != null) {
				bgapi.removeListener(lowLevelLogger);
				bgapi.removeListener(bgApi);
			}
			lowLevelLogger = new BGAPIPacketLogger();
			bgapi.addListener(lowLevelLogger);

			bgApi = new BGAPI(bgapi);

			// A new listener starts with an empty device list and no connection.
			bleListener = new BLEListener(msgQueue);
			bgApi.addListener(bleListener);
			bleListener.impl = bgApi;

			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				LOG.log(Level.ERROR, ex.getMessage());
			}
			bled112State = BLED112_state.SearchBLED112;
		}

		if(bled112State == BLED112_state.SearchBLED112) {
			LOG.log(Level.INFO,"Requesting Version Number...");

			BLEmessage message = new BLEmessage("temp");
			bleListener.message = message;

			bgApi.send_system_hello();

			synchronized(message){
				try {
					message.wait(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Any text without "BLED112" after the 3 s wait, including "temp" on timeout, counts
			// as no dongle.
			if(message.getText().contains("BLED112")){
				bled112State = BLED112_state.BLED112Connected;
				BLE112Port = port;
				return true;
			}
		}

		// Reached when the hello fails; the transport stays in bgapi for the next attempt.
		bled112State = BLED112_state.NoHardware;
		return false;
	}

	public ArrayList<String> getBLEDevices() {
		int timeOut = 5;
		int discoveryMode = 1;

		if(bgApi!=null){
			bgApi.send_gap_set_scan_parameters(200, 200, 0);

			try{
				Thread.sleep(10);
			} catch ( InterruptedException e) {}

			bgApi.send_gap_discover(discoveryMode);

			LOG.log(Level.INFO,"Scanning for devices.. ("+"time window: "+timeOut+"sec)");

			// Scan responses do not notify this message, so the wait normally lasts the whole 5 s
			// window; only another listener event that notifies it ends the wait sooner.
			BLEmessage message = new BLEmessage("temp");
			bleListener.message = message;
			synchronized(message){
				try {
					message.wait(timeOut*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}


			try{
				Thread.sleep(10);
			} catch ( InterruptedException e) {}

			// Discovery is ended before the list is read.
			bgApi.send_gap_end_procedure();

			ArrayList<String> devList = new ArrayList<String>();

			// Entries come out as "name [address]", and names without "CM" are left out.
			for (BLEDevice dev : bleListener.getBLEDevicesList().devices){
				if (dev.name.contains(SearchDeviceName))
					devList.add(dev.name + " [" + dev.address + "]");
			}
			LOG.log(Level.INFO,"Done scanning for devices. Found "+devList.size()+" BLE devices");
			return devList;
		}
		// null tells the caller that no BGAPI exists, either because connectBLE112 has not
		// succeeded or because stopBTservice has run.
		return null;
	}

	public String connectSelledorCM(String bleDevice) {
		int connectionTimeOut = 20;

		LOG.log(Level.INFO,"Going to connect: " + bleDevice);

		// "Error" is the timeout marker; any notify replaces it. It is installed before the command
		// goes out, so an early reply is not lost.
		BLEmessage connectionMessage = new BLEmessage("Error");
		try{
			bleListener.message = connectionMessage;
			// The name is looked up in the scanned list; a name that is not found, like a missing
			// bgApi or listener, ends in the NullPointerException below.
			bgApi.send_gap_connect_direct(BDAddr.fromString((bleListener.getBLEDevicesList().getFromName(bleDevice)).address),0, connectionIntervalMin, connectionIntervalMax, connectionSupervisionTimeout, connectionSlaveLatency);
		}
		catch (NullPointerException n){
			return "bgApi or bleListener is null";
		}

		synchronized(connectionMessage){
			try {
				if(connectionMessage.getText().equals("Error")) connectionMessage.wait(connectionTimeOut*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Either GAP reply, connected or failed, replaces Error, so only silence counts as a
		// timeout here.
		if(connectionMessage.getText().equals("Error")){
			return "Connection timeout";
		}

		// A fresh message for the discovery wait; the listener notifies it when discovery reaches
		// DONE.
		connectionMessage = new BLEmessage("Error");
		bleListener.message = connectionMessage;
		synchronized(connectionMessage){
			try {
				// Up to 20 s more on top of the GAP wait.
				connectionMessage.wait(connectionTimeOut*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if(connectionMessage.getText().equals("Error")){
			return "Service scan timeout";
		}

		if(checkSelledorBLEServices()){
			bleState = BLE_state.CONNECTED;
			if(msgQueue != null){
				LOG.log(Level.INFO,"add data to queue");
				// Posts connectedRequest so that the consumer of msgQueue learns of the link.
				msgQueue.add(new comMsg(comMsg.Connection.BT, comMsg.type.systemMsg, comMsg.systemRequest.connectedRequest));
			}
			return "Connected";
		}

		return "Couldn't find services";
	}

	public boolean checkSelledorBLEServices(){
		// Reads the handles into the shared descriptor; any handle left at 0 fails the check
		// before indications are turned on.
		bleListener.getSelledorBLEAttributes(selledorBLEDeviceDescriptor);
		if(selledorBLEDeviceDescriptor.getNotifyHandle() == 0) {
			return false;
		}
		else if(selledorBLEDeviceDescriptor.getReadhandle() == 0) {
			return false;
		}
		else if(selledorBLEDeviceDescriptor.getWriteHandle() == 0) {
			return false;
		}

		subscribeIndications(selledorBLEDeviceDescriptor.getNotifyHandle());
		LOG.log(Level.INFO,"BLEManager: Turning on Indications at: "+selledorBLEDeviceDescriptor.getNotifyHandle());
		try {
			// Short pause after the configuration write before reporting success.
			Thread.sleep(30);
		} catch (InterruptedException e) {}

		return true;
	}

	public void stopBTservice(){
		// States are reset first, so isConnected reports false even if the teardown below fails.
		bleState = BLE_state.DISCONNECTED;
		bled112State = BLED112_state.NoHardware;

		if(bgApi != null) {
			bgApi.removeListener(bleListener);
			if(bgApi.getLowLevelDriver() != null) {
				bgApi.getLowLevelDriver().removeListener(lowLevelLogger);
			}
			try {
				// Reset and disconnect errors are swallowed so that the serial port is still
				// closed.
				bgApi.send_system_reset(0);
				bgApi.disconnect();
			} catch (Exception e) {}

			BLED112.disconnectBLED112SerialPort();
		}
		bgApi = null;
		// The closed port's transport is not used again; the next connectBLE112 opens the port anew.
		bgapi = null;
	}

	private void subscribeIndications(int configHandle){
		// Writes the two bytes to the configuration handle without waiting; the result arrives in
		// receive_attclient_write_command.
		bgApi.send_attclient_write_command(bleListener.connection, configHandle, new byte[]{0x02, 0x00});
	}

	public void subscribeNotifications(int configHandle){
		// Same write as subscribeIndications, with the bytes 0x01, 0x00.
		bgApi.send_attclient_write_command(bleListener.connection, configHandle, new byte[]{0x01, 0x00});
	}

	public void unsubscribe(int configHandle){
		// Same write with the bytes 0x00, 0x00.
		bgApi.send_attclient_write_command(bleListener.connection, configHandle, new byte[]{0x00, 0x00});
	}

	public String getBLE112Port() {
		return BLE112Port;
	}

	public void setBLE112Port(String bLE112Port) {
		BLE112Port = bLE112Port;
	}

	public boolean getEnabled() {
		return BTEnabled;
	}

	public void setEnabled(boolean bTEnabled) {
		BTEnabled = bTEnabled;
	}

	public boolean isConnected(){
		return (bleState == BLE_state.CONNECTED);
	}

	public void setState(BLE_state state){
		// Sets the connection state directly, without the checks in connectSelledorCM.
		bleState = state;
	}

	public void timeDebugDelay() {
		// Time from the end of the last short write until this call; it means something only after
		// the short write path has run.
		LOG.log(Level.DEBUG,"Sending data to TacOS, receiving answer look (ms): "+(System.currentTimeMillis() - sendTime));
	}
}
