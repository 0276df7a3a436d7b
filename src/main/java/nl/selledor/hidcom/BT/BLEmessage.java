package nl.selledor.hidcom.BT;

/**
 * A text that BLEManager waits on and BLEListener changes. The waiter installs a message with a
 * marker text, waits on it, and afterwards compares the text with that marker.
 */
public class BLEmessage {

	private String text;

	public BLEmessage(String text) {
		this.text = text;
	}

	public synchronized String getText() {
		return text;
	}

	public synchronized void setText(String text) {
		this.text = text;
	}
}
