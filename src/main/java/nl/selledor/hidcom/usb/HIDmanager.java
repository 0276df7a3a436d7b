/*
 * Runs a background thread that talks to one USB HID device through hid4java and feeds what it
 * learns into a shared comMsg queue. run looks the device up by the IDs from USBConstants, then
 * loops: it sleeps while disconnected and otherwise polls the device, queuing each input packet as
 * a data message. The hid4java callbacks swap the device and state on attach, detach or failure
 * and queue system messages for those events. sendDataBytes writes to the same device, with locker
 * guarding the handle across threads; stopUSBservice ends the loop, after which run closes the
 * device and stops the services.
 */
package nl.selledor.hidcom.usb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import nl.selledor.hidcom.HIDCom;
import nl.selledor.hidcom.Utils;
import nl.selledor.hidcom.comMsg;
import nl.selledor.hidcom.tactile.TactileDeviceStats;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hid4java.HidDevice;
import org.hid4java.HidException;
import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.hid4java.HidServicesListener;
import org.hid4java.event.HidServicesEvent;

public class HIDmanager extends Thread implements HidServicesListener {
	public enum HID_state {
		DISCONNECTED, CONNECTING,CONNECTED
	};

	/**
	 * Static, so every HIDmanager instance shares one state. sendDataBytes accepts only CONNECTED,
	 * which in this class only setState sets; openAndConnectHIDDevice stops at CONNECTING.
	 */
	private static HID_state state = HID_state.DISCONNECTED;
	private USBConstants USBController = new USBConstants();
	private HidDevice hidDevice = null;

	private int updateRate = 100;
	/**
	 * Milliseconds each poll waits in read; while a device is attached this, not updateRate, paces
	 * the main loop, since the sleep happens only when DISCONNECTED.
	 */
	private int readTimeout = 1;

	private final int bufferSize = 64;

	/**
	 * Data shorter than this goes out in one write; 64 bytes or more is split into chunks of this
	 * size.
	 */
	private final int maxDataPacketLenght = 64;
	private volatile boolean keepAlive = true;
	private static final Logger LOG = Logger.getLogger(HIDCom.class);
	/**
	 * Set when a packet is written and read when input arrives, so the debug log shows the time
	 * from send to reply.
	 */
	private long sendTime = 0;

	private BlockingQueue<comMsg> messageQueue;

	private final Object locker = new Object();
	
	public HIDmanager(ArrayBlockingQueue<comMsg> msgQueue) {
		messageQueue = msgQueue;
	}

	@Override
	public void run() {

		byte[] dataBuf = new byte[bufferSize];

		LOG.log(Level.INFO, "Loading hidapi...");
		LOG.log(Level.INFO, "Lib path: " + System.getProperty("java.library.path"));

		HidServices hidServices = null;
		HidDevice currentDevice = null;
		try {
			hidServices = HidManager.getHidServices();
			hidServices.addHidServicesListener(this);
			
			LOG.log(Level.INFO, "Enumerating attached devices...");
			// The startup lookup also passes the serial number, which stays null unless set; later
			// attach events match on vendor and product ID only.
			currentDevice = hidServices.getHidDevice(USBController.getVID(), USBController.getPID(), USBController.getSerialNumber());
			
		} catch (HidException e) {
			LOG.log(Level.ERROR, "HidException:: " + e.getMessage());
		}

		// on startup check for device:
		if(currentDevice != null) { 
			synchronized(locker) {
				openAndConnectHIDDevice(currentDevice);
			}		
		}
		

		// main loop
		while (keepAlive) {
			if (state == HID_state.DISCONNECTED) {
				// wait for USB event
				try {
					// sleep this much so we don't block.
					Thread.sleep(updateRate);
				} catch (InterruptedException e) {
				}
			}
			
			synchronized(locker) {
				// CONNECTING counts too, so input is read as soon as the device opens, before
				// anything sets CONNECTED.
				if((state == HID_state.CONNECTED || state == HID_state.CONNECTING ) && hidDevice != null) {
					
					// this reads till the data length from the buffer
					int retval = hidDevice.read(dataBuf, readTimeout);
					
					if (retval > 0) {
					
						LOG.log(Level.DEBUG, "Received number of bytes: " + retval);
						LOG.log(Level.DEBUG, "Received data: " + Arrays.toString(dataBuf));
						LOG.log(Level.DEBUG, "Sending data to TacOS, receiving answer look (ms): " + (System.currentTimeMillis() - sendTime));
						if (messageQueue != null) {
							// A full queue drops the packet with a warning instead of blocking
							// this loop; add would throw on a full ArrayBlockingQueue.
							if (messageQueue.remainingCapacity() != 0) {
								messageQueue.add(new comMsg(comMsg.Connection.USB, comMsg.type.dataMsg, dataBuf));
							} else {
								LOG.log(Level.WARN, "HIDManager: ERROR: messageQueue is full");
							}
						}
					}
						
				}
			}

		}
		LOG.log(Level.INFO, "USB from main loop..");
		
		// cleanup USB
		if (hidDevice != null) { // check again, might have been removed meanwhile
			hidDevice.close();
			hidDevice = null;
		}

		// null when the HID services could not be had at the start
		if (hidServices != null) {
			hidServices.removeUsbServicesListener(this);

			hidServices.stop();
			hidServices.shutdown();
			hidServices = null;
		}
		
		LOG.log(Level.INFO, "USB run function stopped.");
	}

	@Override
	public void hidDeviceAttached(HidServicesEvent event) {
		synchronized(locker) {
			HidDevice dev = event.getHidDevice();
	
			LOG.log(Level.INFO, "New dev [0x" + Integer.toHexString(dev.getProductId() & 0xFFFF) + ":0x"
					+ Integer.toHexString(dev.getVendorId() & 0xFFFF) + "] sn: "+dev.getSerialNumber()+" man: "+dev.getManufacturer());
	
			// Only the first matching device is taken; while one is held, further attachments with
			// the same IDs are logged and ignored.
			if (hidDevice == null && dev.getVendorId() == USBController.getVID() && dev.getProductId() == USBController.getPID()) {
				
				openAndConnectHIDDevice(dev);
			}
		}

	}
	
	/**
	 * Caller must hold locker.
	 */
	boolean openAndConnectHIDDevice(HidDevice dev) {

		// An already open device is reused rather than reopened; a failed open leaves hidDevice
		// and state untouched and returns false.
		if (!dev.isOpen()) {
			if (!dev.open()) {
				LOG.log(Level.ERROR, "Couldn't open device: " + dev.getLastErrorMessage());
				LOG.log(Level.ERROR, dev.toString());
				return false;
			}
		}

		hidDevice = dev;

		LOG.log(Level.INFO, "Device attached");
		LOG.log(Level.INFO, String.format("VID:0x%04X PID:0x%04X Path:%s Manufacture:%s", 
				(short) dev.getVendorId(), (short) dev.getProductId(),
				dev.getPath(), dev.getManufacturer()));
		LOG.log(Level.INFO, "Serial:" + hidDevice.getSerialNumber());

		state = HID_state.CONNECTING;
		
		if (messageQueue != null) {
			LOG.log(Level.DEBUG, "add data to queue");
			messageQueue.add(new comMsg(comMsg.Connection.USB, comMsg.type.systemMsg, comMsg.systemRequest.connectedRequest));
		}
		
		return true;
	}
	
	/**
	 * thread-safe function
	 */
	@Override
	public void hidDeviceDetached(HidServicesEvent event) {
		synchronized(locker) {
			// Devices with other IDs are ignored, so unrelated USB events do not reset the
			// connection.
			if (event.getHidDevice().getVendorId() == USBController.getVID()
					&& event.getHidDevice().getProductId() == USBController.getPID()) {
				LOG.log(Level.INFO, "Device detached");
				hidDevice = null;
				state = HID_state.DISCONNECTED;
				
				TactileDeviceStats.getInstance().reset();
		
				if (messageQueue != null) {
					LOG.log(Level.DEBUG, "add data to queue");
					messageQueue.add(new comMsg(comMsg.Connection.USB, comMsg.type.systemMsg, comMsg.systemRequest.disconnectedRequest));
				}
			}
		}


	}

	/**
	 * thread-safe function
	 */
	@Override
	public void hidFailure(HidServicesEvent event) {
		synchronized(locker) {
			LOG.log(Level.ERROR, "HID failure: " + event);
			// Unlike detach, a failure drops the device whatever its IDs and queues
			// disconnectionRequest rather than disconnectedRequest.
			hidDevice = null;
			state = HID_state.DISCONNECTED;
			
			TactileDeviceStats.getInstance().reset();
			
			if (messageQueue != null) {
				LOG.log(Level.DEBUG, "add data to queue");
				messageQueue.add(new comMsg(comMsg.Connection.USB, comMsg.type.systemMsg, comMsg.systemRequest.disconnectionRequest));
			}
		}

	}

	public void stopUSBservice() {
		// Only flags the loop; closing the device and stopping the services happen at the end of
		// run once the loop sees the flag.
		keepAlive = false;
		state = HID_state.DISCONNECTED;
	}


	public void sendDataBytes(byte[] data) {
		// check if connected
		if (state != HID_state.CONNECTED){
			LOG.log(Level.WARN, "USB: Trying to send data but not connected.");
			return;
		}
		
		// check if there is any data
		if (data == null || data.length == 0) {
			LOG.log(Level.WARN, "USB: Trying to send data but there is no data."); // empty data...   
			return;
		}

		// Data of a full packet length or more is sent in chunks
		int val;
		// hidDevice is read and written under locker, as the attach, detach and failure callbacks
		// change it.
		synchronized(locker) {
			if(hidDevice != null) {
				// Example: 40 bytes go out in one write; exactly 64 takes the else branch and
				// yields a single 64-byte chunk; 150 bytes become writes of 64, 64 and 22.
				if(data.length < maxDataPacketLenght) {
					sendTime = System.currentTimeMillis();
					LOG.log(Level.DEBUG, "hidDevice write");
					// Report ID 0 is passed with each write; a return of -1 marks failure,
					// explained by getLastErrorMessage.
					val = hidDevice.write(data, data.length, (byte) 0x0);
					LOG.log(Level.DEBUG, "Sending data to TacOS, time through the hidDevice.write (ms): " + (System.currentTimeMillis() - sendTime));
					sendTime = System.currentTimeMillis();
					LOG.log(Level.DEBUG, "HIDmanager: sending data [len:" + data.length + "]");
					if (val != -1) {
						LOG.log(Level.INFO, "USB: data succesfully send (num bytes:" + data.length + ")");
					} else {
						LOG.log(Level.WARN, hidDevice.getLastErrorMessage());
					}
				} else {
					List<byte[]> byteList = divideArray(data, maxDataPacketLenght);
				
					LOG.log(Level.DEBUG, Utils.bytesToHex(data));
					for(byte[] temp: byteList) {
						val = hidDevice.write(temp, temp.length, (byte) 0x0);
						LOG.log(Level.DEBUG, "HIDmanager: sending data [len:" + temp.length + "]");
						if (val != -1) {
							LOG.log(Level.INFO, "USB: data succesfully send (num bytes:" + data.length + ")");
						} else {
							LOG.log(Level.WARN, hidDevice.getLastErrorMessage());
						}
					}
				}
			} else {
				LOG.log(Level.ERROR, "HID manager: ERROR: sendDataBytes called but no hidDevice");
			}
		}
	}
	
	/**
	 * Splits source into consecutive chunks of at most chunksize bytes.
	 */
	  public static List<byte[]> divideArray(byte[] source, int chunksize) {

	        // Each chunk is a fresh copy; the last one is shorter when the length is not a
	        // multiple of chunksize, and an empty source gives an empty list.
	        List<byte[]> result = new ArrayList<byte[]>();
	        int start = 0;
	        while (start < source.length) {
	            int end = Math.min(source.length, start + chunksize);
	            result.add(Arrays.copyOfRange(source, start, end));
	            start += chunksize;
	        }

	        return result;
	    }

	/**
	 * thread-safe function
	 */
	public void setState(HID_state newState) {
		// Locked so the change cannot land between the state check and the read in run's locked
		// block.
		synchronized(locker){
			state = newState;
		}
	}

	public boolean isConnected() {
		return state == HID_state.CONNECTED;
	}



}
