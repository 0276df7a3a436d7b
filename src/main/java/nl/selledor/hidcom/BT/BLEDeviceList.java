package nl.selledor.hidcom.BT;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.selledor.hidcom.HIDCom;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The devices found while scanning. Scan responses arrive on the dongle's reader thread while
 * BLEManager reads the list, so the list copies on write.
 */
public class BLEDeviceList {

	private static final Logger LOG = Logger.getLogger(HIDCom.class);

	List<BLEDevice> devices = new CopyOnWriteArrayList<BLEDevice>();

	public void add(BLEDevice device) {
		devices.add(device);
	}

	public void changed(BLEDevice device) {
		LOG.log(Level.DEBUG, "BLE device: " + device.name + " [" + device.address + "] rssi: " + device.rssi);
	}

	/**
	 * Null when no device has this name.
	 */
	public BLEDevice getFromName(String name) {
		for (BLEDevice device : devices) {
			if (device.name.equals(name)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Null when no device has this address.
	 */
	public BLEDevice getFromAddress(String address) {
		for (BLEDevice device : devices) {
			if (device.address.equals(address)) {
				return device;
			}
		}
		return null;
	}
}
