package nl.selledor.hidcom;

/**
 * Small helpers shared by the communication classes.
 */
public class Utils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Two upper-case hex digits per byte, no separators: {0xA5, 0x01} gives "A501".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			hexChars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
			hexChars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
		}
		return new String(hexChars);
	}
}
