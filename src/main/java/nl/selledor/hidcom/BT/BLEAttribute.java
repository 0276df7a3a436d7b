package nl.selledor.hidcom.BT;

import nl.selledor.hidcom.Utils;

/**
 * One attribute handle found in a service, with its type UUID.
 */
public class BLEAttribute {

	byte[] uuid;
	int handle;

	public BLEAttribute(byte[] uuid, int handle) {
		this.uuid = uuid;
		this.handle = handle;
	}

	/**
	 * "0x" and the UUID in upper-case hex, most significant byte first. The dongle sends UUIDs
	 * least significant byte first, so {0x00, 0x28} gives "0x2800".
	 */
	static String uuidToString(byte[] uuid) {
		byte[] msbFirst = new byte[uuid.length];
		for (int i = 0; i < uuid.length; i++) {
			msbFirst[i] = uuid[uuid.length - 1 - i];
		}
		return "0x" + Utils.bytesToHex(msbFirst);
	}

	public String getUuidString() {
		return uuidToString(uuid);
	}
}
