/*
 * Starts the program on a test config with one pattern file, puts a BLED112StandIn and a
 * BGAPITransport on the two ends of a loopback socket pair, and feeds a KeyboardScanner through a
 * pipe. The constructor must finish before type, connect or the vestSaid checks are used. Standard
 * error is redirected into vestSays for the rest of the JVM, so the vest's output is collected
 * there.
 */
package nl.selledor.hidcom.BT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;

import nl.selledor.hidcom.HIDCom;
import nl.selledor.hidcom.KeyboardScanner;
import nl.selledor.hidcom.TestProgram;

import org.thingml.bglib.BGAPITransport;

import standin.BLED112StandIn;

/**
 * The program started in a terminal, with the dongle stand-in on the other end of its serial
 * link (a loopback socket in place of the port), connected to the vest as a user does it.
 */
public class VestLink {

    public final TestProgram.Log log = TestProgram.Log.capture();
    public final ByteArrayOutputStream vestSays = new ByteArrayOutputStream();
    /**
     * Handed to BLED112StandIn as the vest's file storage: tests put files here before a command
     * and read them back after it.
     */
    public final File flash = Files.createTempDirectory("flash").toFile();
    public HIDCom program;
    public BLED112StandIn vest;
    public BGAPITransport serialLink;
    private PipedOutputStream keyboard;
    private final String vestName;

    public VestLink(Map<String, String> vestSettings) throws Exception {
        // CM1608 is used when the settings carry no name, and connect uses this name both for the
        // device listing and for the connect command.
        vestName = vestSettings.containsKey("name") ? vestSettings.get("name") : "CM1608";
        System.setErr(new PrintStream(vestSays, true));
        File patterns = Files.createTempDirectory("patterns").toFile();
        Files.write(new File(patterns, "tactor.lut").toPath(), "1:12\n".getBytes());
        Files.write(new File(patterns, "wave.xml").toPath(), ("<Pattern><ArrayOfAction Priority=\"Whenever\"><Action><Time>0</Time>"
                + "<Intensity>9</Intensity><Duration>300</Duration><Address>1</Address></Action></ArrayOfAction></Pattern>").getBytes());
        program = TestProgram.start("bluetooth.enabled=true\nStatusUpdate.rate=60\nsystemSetting.tactileIntensity=10\nxml.dir=" + patterns + "\n");

        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
        // connection. The try block closes only the server socket, so the two connected sockets
        // stay open.
        try (ServerSocket dongle = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket host = new Socket(InetAddress.getLoopbackAddress(), dongle.getLocalPort());
            Socket device = dongle.accept();
            host.setTcpNoDelay(true);
            device.setTcpNoDelay(true);
            vest = new BLED112StandIn(device.getInputStream(), device.getOutputStream(), flash, vestSettings);
            vest.start();
            serialLink = new BGAPITransport(host.getInputStream(), host.getOutputStream());
            serialLink.start();
        }
        // what BLED112.connectBLED112 would have opened on the port
        Field transport = BLEManager.class.getDeclaredField("bgapi");
        transport.setAccessible(true);
        transport.set(program.getComBridge().getBLEManager(), serialLink);

        keyboard = new PipedOutputStream();
        // System.in is replaced before the scanner thread starts, so the KeyboardScanner reads the
        // lines written to keyboard. The thread is a daemon, so it does not keep the JVM alive.
        System.setIn(new PipedInputStream(keyboard));
        Thread scanner = new Thread(new KeyboardScanner(program.getComBridge()));
        scanner.setDaemon(true);
        scanner.start();
    }

    /** A line typed in the terminal; waits until the log holds what it should bring. */
    public void type(String line, String expected, long millis) throws Exception {
        // Clearing first means the wait matches only lines logged after this input. On timeout,
        // the failure message shows the log and the vest's output.
        log.clear();
        keyboard.write((line + "\n").getBytes());
        keyboard.flush();
        assertTrue("after '" + line + "': " + expected + " in " + log.lines() + vestSays, log.waitFor(expected, millis));
    }

    public void connect() throws Exception {
        type("bleconnectserialport,/dev/ttyBLED112", "Commandlib: 'Successfully connected BLE112 module on port: '/dev/ttyBLED112'", 6000);
        type("blegetdevices", "Commandlib: 'Found 1 compattible devices:   " + vestName + " [00:07:80:5E:A1:08]", 8000);
        type("bleconnectdevice," + vestName, "Commandlib: 'Attempted connection request result: Connected'", 8000);
        assertEquals("BLE112 module is connected", program.getComBridge().getCommandLib().Dispatch("bleisdeviceconnected"));
    }

    public boolean vestSaid(String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!vestSays.toString().contains(text) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return vestSays.toString().contains(text);
    }

    public int vestSaidTimes(String text) {
        // Splitting on the quoted text with limit -1 keeps the empty pieces at the ends: "a x a"
        // split on "a" gives three pieces, so two occurrences.
        return vestSays.toString().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }
}
