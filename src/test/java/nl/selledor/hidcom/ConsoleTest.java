/*
 * Drives the program through its keyboard scanner. The tests run in name order and share one
 * program and one captured log. Setup loads the program's own log4j configuration so the CONSOLE
 * appender exists, then starts a loopback HTTP server that records each URI and answers "served "
 * plus it. The JVM's HTTP proxy properties are pointed at that server. z_quit ends the program, so
 * it must stay last.
 */
package nl.selledor.hidcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * Lines typed in the terminal, through the program's keyboard scanner. The u-blox servers can't
 * be reached here, so the JVM's HTTP proxy setting points at a local server that answers both
 * requests.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConsoleTest {

    static TestProgram.Log log;
    static PipedOutputStream keyboard;
    /**
     * Request URIs in arrival order, added under this list's lock by the HTTP server's handler.
     */
    static final List<String> proxied = new ArrayList<String>();

    @BeforeClass
    public static void startInTerminal() throws Exception {
        Properties logConfig = new Properties();
        try (InputStream in = HIDCom.class.getResourceAsStream("/nl/selledor/hidcom/files/log4j.properties")) {
            logConfig.load(in);
        }
        // Configuring from properties resets the root logger's appenders, so the capture appender
        // is added afterwards; added earlier, it would be removed.
        PropertyConfigurator.configure(logConfig);
        log = TestProgram.Log.capture();

        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            synchronized (proxied) {
                proxied.add(uri);
            }
            byte[] body = ("served " + uri).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        // Plain HTTP requests made through the JVM's URL handling now go to this server, which
        // answers any URI with status 200.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));

        File patterns = Files.createTempDirectory("patterns").toFile();
        Files.write(new File(patterns, "wave.xml").toPath(), ("<Pattern><ArrayOfAction><Action><Time>100</Time>"
                + "<Intensity>9</Intensity><Duration>300</Duration><Address>1</Address></Action></ArrayOfAction></Pattern>").getBytes());
        HIDCom program = TestProgram.start("xml.dir=" + patterns + "\n");

        keyboard = new PipedOutputStream();
        System.setIn(new PipedInputStream(keyboard));
        Thread scanner = new Thread(new KeyboardScanner(program.getComBridge()));
        scanner.setDaemon(true);
        scanner.start();
    }

    /**
     * Clears the log first so the wait matches only output caused by this line, and waits up to
     * five seconds.
     */
    static void type(String line, String expected) throws Exception {
        log.clear();
        keyboard.write((line + "\n").getBytes());
        keyboard.flush();
        assertTrue("after '" + line + "': " + expected, log.waitFor(expected, 5000));
    }

    @Test
    public void a_helpAndUnknownLines() throws Exception {
        type("help", "Commandlib: 'bleconnectdevice,<devicename>");
        // An unknown line is answered with the not-known message and the help text; the log was
        // cleared first, so each is counted exactly once.
        type("bogus", "quit                                 (Hard) Shutdown HIDCOM");
        assertEquals(1, log.count("Command 'bogus' not known."));
        assertEquals(1, log.count("downloadfile,<remotefilename>,<size> Download a given size bytes to a local file"));
        assertEquals(1, log.count("blegetdevices                        Print a list of available ble devices"));
    }

    @Test
    public void b_patterns() throws Exception {
        type("getpatterns", "GetXMLFiles: wave");
        // The returned 400 is the action's start time 100 plus its duration 300.
        type("playpattern,wave", "UDP command returning: !playpattern,400");
        assertEquals("no vest: nothing sent", 1, log.count("trying to send data but not connected"));
    }

    /**
     * The echo line can be logged before the level changes, so this polls the CONSOLE threshold
     * every 20 ms for about two seconds. It returns whatever threshold is set by then.
     */
    static Level threshold(String line, Level expected) throws Exception {
        ConsoleAppender console = (ConsoleAppender) Logger.getRootLogger().getAppender("CONSOLE");
        type(line, "Input: " + line);
        for (int i = 0; i < 100 && !expected.equals(console.getThreshold()); i++) {
            Thread.sleep(20);
        }
        return (Level) console.getThreshold();
    }

    @Test
    public void c_debugLevels() throws Exception {
        // debug,1 gives DEBUG, debug,2 gives ALL and debug,0 gives INFO, and an unknown level such
        // as 9 also gives INFO. A bare debug with no level logs a caught exception.
        assertEquals(Level.DEBUG, threshold("debug,1", Level.DEBUG));
        assertEquals(Level.ALL, threshold("debug,2", Level.ALL));
        assertEquals(Level.INFO, threshold("debug,0", Level.INFO));
        assertEquals(Level.ALL, threshold("debug,2", Level.ALL));
        assertEquals(Level.INFO, threshold("debug,9", Level.INFO));
        type("debug", "Catched exception");
    }

    @Test
    public void d_assistData() throws Exception {
        type("downloadassistdata,3", "Downloaded: mgaonline.ubx");
        String offline = new String(Files.readAllBytes(new File("mgaoffline.ubx").toPath()));
        String online = new String(Files.readAllBytes(new File("mgaonline.ubx").toPath()));
        assertEquals("served " + proxied.get(0), offline);
        assertTrue(offline.startsWith("served http://offline-live1.services.u-blox.com/GetOfflineData.ashx?"));
        assertTrue(offline.endsWith(";period=3;resolution=1"));
        assertTrue(online.startsWith("served http://online-live1.services.u-blox.com/GetOnlineData.ashx?"));

        // A missing or non-numeric period falls back to 5. Each download makes two requests,
        // offline then online, so indexes 2 and 4 are the offline requests for these two lines.
        type("downloadassistdata", "Downloaded: mgaonline.ubx");
        type("downloadassistdata,soon", "Downloaded: mgaonline.ubx");
        assertTrue(proxied.get(2).endsWith(";period=5;resolution=1"));
        assertTrue(proxied.get(4).endsWith(";period=5;resolution=1"));
    }

    @Test
    public void z_quit() throws Exception {
        final List<Integer> exits = new ArrayList<Integer>();
        // checkExit records the status and throws, so the JVM keeps running; the type call below
        // then waits for the caught-exception line.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            type("quit", "Catched exception");
        } finally {
            System.setSecurityManager(null);
        }
        // Quit logs the stop message once and asks to exit once, with status 0.
        assertEquals(1, log.count("Selledor Tactile Display Software stopped"));
        assertEquals("[0]", exits.toString());
    }
}
