package nl.selledor.hidcom.BT;

import java.util.ArrayList;

/**
 * A primary service of a device: its UUID, its handle range start..end and the attributes found
 * in that range.
 */
public class BLEService {

	byte[] uuid;
	int start;
	int end;
	private ArrayList<BLEAttribute> attributes = new ArrayList<BLEAttribute>();

	public BLEService(byte[] uuid, int start, int end) {
		this.uuid = uuid;
		this.start = start;
		this.end = end;
	}

	public String getUuidString() {
		return BLEAttribute.uuidToString(uuid);
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public ArrayList<BLEAttribute> getAttributes() {
		return attributes;
	}
}
