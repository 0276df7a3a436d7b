package nl.selledor.hidcom.BT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import nl.selledor.hidcom.ComBridge;
import nl.selledor.hidcom.udp.UDPServer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.thingml.bglib.BGAPITransportListener;

/**
 * The vest jobs over Bluetooth, against the dongle and vest stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VestTest {

    static VestLink link;

    @BeforeClass
    public static void start() throws Exception {
        link = new VestLink(Collections.singletonMap("name", "CM2001"));
        Files.write(new File(link.flash, "notes.txt").toPath(), "hello flash\n".getBytes());
    }

    static String udp(String command) {
        UDPServer server = link.program.getComBridge().getUDPServer();
        return new String(server.checkCommando(command.getBytes(), command.length()));
    }

    @Test
    public void a_connectThroughTheDongle() throws Exception {
        link.connect();
        assertEquals("BLE112 module is currently using /dev/ttyBLED112", link.program.getComBridge().getCommandLib().Dispatch("blegetserialport"));
        assertEquals("bleisdeviceconnected,BLE112 module is connected\n", udp("?bleisdeviceconnected"));
    }

    @Test
    public void b_onConnectStatusConnectPatternAndSettings() throws Exception {
        assertTrue(link.log.waitFor("Battery update", 3000));
        assertEquals("?isconnected,BT::CM2001", udp("?isconnected"));
        assertEquals("?getbatterystatus,87", udp("?getbatterystatus"));
        assertEquals("?getbatteryvoltage," + String.format("%.2f", 3.92f), udp("?getbatteryvoltage"));
        assertEquals("?getfirmwareversion,V2.1.0", udp("?getfirmwareversion"));
        assertEquals("?gethardwareversion,2", udp("?gethardwareversion"));
        assertTrue(link.vestSaid("vest: play pattern '' priority 1: [tactor 65000 start 0 duration 200 intensity 15]", 3000));
        assertTrue(link.vestSaid("vest: apply tactile intensity 10", 3000));
        Thread.sleep(1500);
        assertEquals("ACKed, so not sent again", 1, link.vestSaidTimes("vest: apply tactile intensity 10"));
    }

    @Test
    public void c_filesOnTheVest() throws Exception {
        link.type("listfiles", " -notes.txt  (size: 0.01171875Kb)", 3000);
        link.type("fileinfo,notes.txt", "fileStatus file length: 0.01171875Kb", 3000);
        link.type("fileinfo,gone.txt", "File 'gone.txt' not found on shirt", 3000);

        byte[] local = new byte[300];
        new Random(7).nextBytes(local);
        Files.write(new File("up.bin").toPath(), local);
        link.type("uploadfile,up.bin,remote.bin", "Done loading file. Uploaded: 300bytes.", 8000);
        assertArrayEquals(local, Files.readAllBytes(new File(link.flash, "remote.bin").toPath()));
        link.type("dir", " -remote.bin  (size: 0.29296875Kb)", 3000);
        // names that make the first frame whole 20-byte chunks, which the vest answers at once
        link.type("uploadfile,up.bin,upA2.bin", "Done loading file. Uploaded: 300bytes.", 8000);
        assertArrayEquals(local, Files.readAllBytes(new File(link.flash, "upA2.bin").toPath()));
        Files.write(new File("empty.bin").toPath(), new byte[0]);
        link.type("uploadfile,empty.bin,empty.bin", "Done loading file. Uploaded: 0bytes.", 3000);
        assertTrue(new File(link.flash, "empty.bin").isFile());

        link.type("downloadfile,remote.bin,300", "File download completed.", 8000);
        assertArrayEquals(local, Files.readAllBytes(new File("remote.bin").toPath()));
        Files.write(new File(link.flash, "vestfile-abcdefgh.bin").toPath(), local);
        link.type("downloadfile,vestfile-abcdefgh.bin,300", "File download completed.", 8000);
        assertArrayEquals(local, Files.readAllBytes(new File("vestfile-abcdefgh.bin").toPath()));
        link.type("downloadfile,notes.txt", "File download completed.", 8000);
        byte[] notes = Files.readAllBytes(new File("notes.txt").toPath());
        assertEquals(1024, notes.length);
        assertEquals("hello flash\n", new String(notes, 0, 12));
        assertEquals((byte) 0xFF, notes[1023]);
        link.type("downloadfile,SEGGER", "File download completed.", 8000);
        assertEquals(1024, new File("SEGGER").length());

        link.type("clearfile,notes.txt", "CurrentRequest DONE", 3000);
        assertEquals(0, new File(link.flash, "notes.txt").length());
        link.type("fullerase", "CurrentRequest DONE", 3000);
        assertEquals(0, link.flash.list().length);
    }

    @Test
    public void d_patternsAndTactorsReachTheVest() throws Exception {
        link.type("playpattern,wave", "UDP command returning: !playpattern,300", 3000);
        assertTrue(link.vestSaid("vest: play pattern 'wave' priority 2: [tactor 12 start 0 duration 300 intensity 9]\n", 3000));
        assertEquals("!playpattern,300", udp("!playpattern,wave,invertHorizontal=true,intensityIncrease=-2,bodyPart=TORSO"));
        assertTrue(link.vestSaid("intensity 9] modified by invertHorizontal=true intensityIncrease=-2 offset(circumference 0 vertical 0 displayID 0 bodyPart 1)", 3000));

        assertEquals("!testtactor,1000", udp("!testtactor,1"));
        assertTrue(link.vestSaid("pattern 'singleAction' priority 1: [tactor 12 start 0 duration 1000 intensity 10]", 3000));
        assertEquals("!activatetactor,500", udp("!activatetactor,3,100,500,12"));
        assertTrue(link.vestSaid("pattern 'singleAction' priority 1: [tactor 3 start 100 duration 500 intensity 12]", 3000));
        udp("!changetactorstate,1,5,400");
        udp("!changetactorstate,2,6,300");
        assertEquals("!executetactorstates,2", udp("!executetactorstates"));
        assertTrue(link.vestSaid("pattern 'ts' priority 1: [tactor 1 start 0 duration 400 intensity 5] [tactor 2 start 0 duration 300 intensity 6]", 3000));
    }

    @Test
    public void e_pbmessageIsFramedForTheVest() throws Exception {
        final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
        link.serialLink.addListener(new BGAPITransportListener() {
            public void packetSent(byte[] packet) {
                written.add(packet);
            }

            public void packetReceived(byte[] packet) {
            }
        });
        byte[] command = "!pbmessage,\u0017,true,\u0028\u0007".getBytes("ISO-8859-1");
        String answer = new String(link.program.getComBridge().getUDPServer().checkCommando(command, command.length));
        assertEquals("!pbmessage,OKE,bytesWritten: 10", answer);
        assertTrue(link.vestSaid("vest: apply tactile intensity 7", 3000));
        // attclient_attribute_write: connection, handle, then the frame as a uint8array
        byte[] packet = written.get(0);
        assertEquals(5, packet[3]);
        byte[] frame = Arrays.copyOfRange(packet, 8, packet.length);
        assertArrayEquals(new byte[] {(byte) 0xA5, (byte) 0xA5, (byte) 0xA5, (byte) 0xA5}, Arrays.copyOf(frame, 4));
        assertTrue(frame[4] != (byte) 0xFF);
        assertArrayEquals(new byte[] {23, 0, 2, 0x28, 7}, Arrays.copyOfRange(frame, 5, 10));
    }

    @Test
    public void z_vestSwitchedOff() throws Exception {
        link.vest.switchOff();
        assertTrue(link.log.waitFor("Device info checker stopped", 3000));
        assertEquals(ComBridge.connected_state.DISCONNECTED, link.program.getComBridge().state);
        assertEquals("?isconnected,Not connected", udp("?isconnected"));
        assertEquals("?getbatterystatus,-1", udp("?getbatterystatus"));

        // connected again as Settings does it, through the dongle that stayed up
        BLEManager manager = link.program.getComBridge().getBLEManager();
        assertTrue(manager.connectBLE112("/dev/ttyBLED112"));
        assertEquals(Collections.singletonList("CM2001 [00:07:80:5E:A1:08]"), manager.getBLEDevices());
        link.log.clear();
        assertEquals("Connected", manager.connectSelledorCM("CM2001"));
        assertTrue(link.log.waitFor("Battery update", 3000));
        assertEquals("?isconnected,BT::CM2001", udp("?isconnected"));
        Thread.sleep(500);
        assertEquals("one update for each of the two status replies", 2, link.log.count("Battery update"));
    }
}
