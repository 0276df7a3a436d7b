package nl.selledor.hidcom.BT;

import nl.selledor.hidcom.HIDCom;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds the GATT attribute handles for one Selledor BLE device. All three handles stay 0 until
 * setHandles is called.
 */
class SelledorBLEDevice {

	private static final Logger LOG = Logger.getLogger(HIDCom.class);

	// Add UUIDs
	final static String DEVICE_INFORMATION_UUID					= "0x180A";

	/**
	 * Standard Bluetooth 16-bit assigned numbers for the Device Information characteristics,
	 * written as hex strings.
	 */
	final static String MANUFACTURER_NAME_STRING_UUID			= "0x2A29";
	final static String MODEL_NUMBER_STRING_UUID 				= "0x2A24";
	final static String FIRMWARE_REVISION_STRING_UUID			= "0x2A26";
	final static String SOFTWARE_REVISION_STRING_UUID 			= "0x2A28";
	
	final static String CLIENT_CHARACTERISTIC_CONFIGURATION_UUID = "0x2902";

	// Selledor service UUIDs
	final static String SERVICE_UUID	 =	"0x18123C1E392546198486F5CA1B28D10A";
	/**
	 * These share the service UUID's tail; only the first 16 bits after "0x" differ.
	 */
	final static String WRITENOTIFY_UUID =	"0x2A4D3C1E392546198486F5CA1B28D10A";
	final static String READ_UUID	     =	"0x2A4B3C1E392546198486F5CA1B28D10A";
	
	// Initialize handles
	private int writeHandle = 0;
	private int notifyHandle = 0;
	private int readHandle = 0; 

	// Get Write handle
	int getWriteHandle() {
		return writeHandle;
	}

	// Get Notify handle
	int getNotifyHandle() {
		return notifyHandle;
	}

	// Get Read handle
	int getReadhandle() {
		return readHandle;
	}

	// Set handles 
	void setHandles(int writeHandleIn, int readHandleIn, int notifyHanldeIn) {
		LOG.log(Level.INFO,"Set handles; write:"+ writeHandleIn 
							+" read:" + readHandleIn 
							+ " notify:" + notifyHanldeIn);
		writeHandle = writeHandleIn;
		notifyHandle = notifyHanldeIn;
		readHandle = readHandleIn;
	}
}
