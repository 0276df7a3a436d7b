/*
 * Checks how LoadProperties reads config.properties and how the running program writes that file
 * back. The first test writes values that cannot be parsed or are absent and checks each fallback.
 * The second test starts the program, changes the UDP port and the pattern folder, and triggers
 * exit under a security manager that turns System.exit into an exception. It then reads the saved
 * file.
 */
package nl.selledor.hidcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import nl.selledor.hidcom.tactile.patternHolder;

import org.junit.Test;

/**
 * config.properties, and what the tray's Settings and Exit do with it.
 */
public class ConfigTest {

    @Test
    public void missingOrUnreadableKeysFallBack() throws Exception {
        // Every value here is either unparsable or blank, and bluetooth.enabled is absent; the
        // results are port 50000, rate -1, intensity 0, "-1" for both the folder and the port, and
        // false.
        Files.write(TestProgram.configFile().toPath(), ("udp.port=fifty\nStatusUpdate.rate=often\n"
                + "systemSetting.tactileIntensity=loud\nxml.dir= \nBLE112.port=\n").getBytes());
        LoadProperties config = new LoadProperties(null);
        assertEquals(50000, config.loadUDPPort());
        assertEquals(-1, config.batteryInfoCheckerUpdateRate());
        assertEquals(0, config.systemSettingTactileIntensity());
        assertEquals("-1", config.loadXMLDIR());
        assertEquals("-1", config.loadBLE112Port());
        assertFalse(config.loadBluetoothEnabled());

        // This file holds only these keys, so the defaults still apply to the absent keys, and
        // TRUE in capitals still enables Bluetooth.
        Files.write(TestProgram.configFile().toPath(), "bluetooth.enabled=TRUE\nStatusUpdate.rate=5\n".getBytes());
        config = new LoadProperties(null);
        assertEquals(50000, config.loadUDPPort());
        assertEquals(5, config.batteryInfoCheckerUpdateRate());
        assertEquals(0, config.systemSettingTactileIntensity());
        assertTrue(config.loadBluetoothEnabled());
    }

    @Test
    public void settingsChangesAreSavedOnExit() throws Exception {
        File patterns = Files.createTempDirectory("patterns").toFile();
        Files.write(new File(patterns, "one.xml").toPath(), ("<Pattern><ArrayOfAction><Action><Time>0</Time>"
                + "<Intensity>9</Intensity><Duration>300</Duration></Action></ArrayOfAction></Pattern>").getBytes());
        TestProgram.Log log = TestProgram.Log.capture();
        HIDCom program = TestProgram.start("udp.port=50020\nStatusUpdate.rate=60\nkeep.me=yes\n");

        // Settings: the UDP port spinner and Restart, and Pattern Folder Open
        assertTrue(log.waitFor("UDP: server at 50020", 3000));
        assertEquals("?getserverversion," + HIDCom.hidcomVersion, StartupTest.udp(50020, "?getserverversion"));
        program.setUDPPort(50021);
        assertTrue(log.waitFor("UDP: server at 50021", 3000));
        // The test waits for the replaced server's loop to end before probing port 50020, so the
        // timeout expected below comes after the old server has stopped.
        assertTrue("the replaced server's loop ended in order", log.waitFor("UDP Server: From while loop", 3000));
        assertEquals("?getserverversion," + HIDCom.hidcomVersion, StartupTest.udp(50021, "?getserverversion"));
        try {
            StartupTest.udp(50020, "?getserverversion");
            fail("the replaced server still answers on the old port");
        } catch (SocketTimeoutException e) {
            // only the new port answers
        }
        // The new folder holds one XML file and updatePath returns 1; this path is what Exit must
        // save as xml.dir.
        assertEquals(1, patternHolder.getInstance().updatePath(patterns.getPath()));

        // Exit
        final int[] exitStatus = {-1};
        // checkPermission allows everything, so only exit is caught. checkExit records the status
        // and throws, which keeps the test thread alive after the program calls System.exit, so it
        // can read the saved file.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException();
            }
        });
        try {
            program.setKeepRunning(false);
        } catch (SecurityException e) {
            // the program ends here
        } finally {
            // The manager is removed in finally, so later code in this JVM is not stopped by it.
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);

        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(TestProgram.configFile())) {
            saved.load(in);
        }
        // The saved file holds the changed port and folder, "-1" and false for the port and
        // Bluetooth keys that were never set, and today's login date. The unknown key keep.me is
        // kept as written.
        assertEquals("50021", saved.getProperty("udp.port"));
        assertEquals(patterns.getPath(), saved.getProperty("xml.dir"));
        assertEquals("-1", saved.getProperty("BLE112.port"));
        assertEquals("false", saved.getProperty("bluetooth.enabled"));
        assertTrue(saved.getProperty("last.login").startsWith(new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
        assertEquals("60", saved.getProperty("StatusUpdate.rate"));
        assertEquals("yes", saved.getProperty("keep.me"));
    }
}
