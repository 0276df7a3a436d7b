package nl.selledor.hidcom.BT;

import nl.selledor.hidcom.HIDCom;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.thingml.bglib.BGAPITransport;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * The serial port of the BLED112 dongle. One port is open at a time.
 */
public class BLED112 {

	private static final Logger LOG = Logger.getLogger(HIDCom.class);

	private static SerialPort port;

	/**
	 * Opens the port at 115200 baud, 8N1, reads blocking, and returns a running transport over
	 * its streams. Null when the port can't be opened.
	 */
	public static BGAPITransport connectBLED112(String portName) {
		SerialPort serialPort;
		try {
			serialPort = SerialPort.getCommPort(portName);
		} catch (SerialPortInvalidPortException e) {
			LOG.log(Level.ERROR, "BLED112: no serial port " + portName);
			return null;
		}
		serialPort.setComPortParameters(115200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING, 0, 0);
		if (!serialPort.openPort()) {
			LOG.log(Level.ERROR, "BLED112: couldn't open serial port " + portName);
			return null;
		}
		port = serialPort;
		BGAPITransport transport = new BGAPITransport(serialPort.getInputStream(), serialPort.getOutputStream());
		transport.start();
		return transport;
	}

	public static void disconnectBLED112SerialPort() {
		if (port != null) {
			port.closePort();
			port = null;
		}
	}
}
