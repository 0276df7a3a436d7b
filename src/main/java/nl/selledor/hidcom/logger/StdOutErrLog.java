package nl.selledor.hidcom.logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import nl.selledor.hidcom.HIDCom;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Sends whatever is printed on System.out and System.err to log4j, one log line per printed
 * line. The console appender was created before this runs and keeps the real stdout, so its
 * output does not come back here.
 */
public class StdOutErrLog {

	private static final Logger LOG = Logger.getLogger(HIDCom.class);

	public static void tieSystemOutAndErrToLog() {
		System.setOut(createLoggingProxy(Level.INFO));
		System.setErr(createLoggingProxy(Level.ERROR));
	}

	private static PrintStream createLoggingProxy(final Level level) {
		return new PrintStream(new ByteArrayOutputStream() {
			@Override
			public synchronized void write(int b) {
				if (b == '\n') {
					flushLine();
				} else {
					super.write(b);
				}
			}

			@Override
			public synchronized void write(byte[] b, int off, int len) {
				for (int i = off; i < off + len; i++) {
					write(b[i]);
				}
			}

			private void flushLine() {
				String line = toString();
				reset();
				if (line.endsWith("\r")) {
					line = line.substring(0, line.length() - 1);
				}
				LOG.log(level, line);
			}
		}, true);
	}
}
