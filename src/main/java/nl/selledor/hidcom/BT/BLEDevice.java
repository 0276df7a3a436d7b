package nl.selledor.hidcom.BT;

import java.util.Hashtable;

/**
 * A device seen in a scan: its address as text, the name it advertises, its last rssi and, once
 * connected, its services keyed by UUID string.
 */
public class BLEDevice {

	String address;
	String name = "";
	int rssi;
	private Hashtable<String, BLEService> services = new Hashtable<String, BLEService>();

	public BLEDevice(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public Hashtable<String, BLEService> getServices() {
		return services;
	}
}
