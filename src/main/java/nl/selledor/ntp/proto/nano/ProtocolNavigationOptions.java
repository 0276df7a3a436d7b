/*
 * Six int codes for navigation commands, numbered 0 to 5 from START through UNDO.
 */
package nl.selledor.ntp.proto.nano;

public interface ProtocolNavigationOptions {
	public static final int START = 0;
	public static final int STOP  = 1;
	public static final int PAUSE = 2;

	public static final int NEXT = 3;
	public static final int BACK = 4;

	public static final int UNDO = 5;
}
