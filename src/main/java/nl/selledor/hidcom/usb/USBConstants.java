/*
 * Supplies the fixed vendor and product IDs HIDmanager matches devices against, a 64-byte packet
 * length, and a serial number that stays null until setSerialNumber is called.
 */
package nl.selledor.hidcom.usb;

public class USBConstants {

	private static final Integer VENDOR_ID = 0x15A2;
	private static final Integer PRODUCT_ID = 0x0101;
	
	// USB internals
	private static final int PACKET_LENGTH = 64;
	
	private String serialNumber = null;
	

	public Integer getPID() {
		return USBConstants.PRODUCT_ID;
	}
	
	public Integer getVID() {
		return USBConstants.VENDOR_ID;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}
	
	public void setSerialNumber(String serialNumberIn) {
		serialNumber = serialNumberIn;
	}
	
	public int getPacketLength(){
		return PACKET_LENGTH;
	}
}
