/*
 * Drives the UDP command parser of a running program by handing command bytes straight to
 * UDPServer.checkCommando and comparing the reply text, with no vest connected. One program is
 * started for the whole class, with a pattern folder holding a one-line tactor table and one
 * two-action pattern, wave. The tests share that program and the captured log, and the test that
 * clears the patterns loads them again before it ends. Replies echo the command name and add a
 * comma and a result, with -1, often followed by a reason, on failure. Unknown commands answer
 * DEADBEEF.
 */
package nl.selledor.hidcom.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import nl.selledor.hidcom.HIDCom;
import nl.selledor.hidcom.TestProgram;
import nl.selledor.hidcom.tactile.patternHolder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The UDP commands with no vest attached, through the program's UDP server.
 */
public class UdpCommandsTest {

    static UDPServer server;
    static TestProgram.Log log;

    @BeforeClass
    public static void startProgram() throws Exception {
        // wave's second action starts at 300 and lasts 400, so the pattern ends at 700, the length
        // that !playpattern answers.
        File patterns = Files.createTempDirectory("patterns").toFile();
        Files.write(new File(patterns, "tactor.lut").toPath(), "1:12\n".getBytes());
        Files.write(new File(patterns, "wave.xml").toPath(), ("<Pattern><ArrayOfAction>"
                + "<Action><Time>0</Time><Intensity>9</Intensity><Duration>300</Duration><Address>1</Address></Action>"
                + "<Action><Time>300</Time><Intensity>9</Intensity><Duration>400</Duration><Address>2</Address></Action>"
                + "</ArrayOfAction></Pattern>").getBytes());
        // Captured before the start, so the program's own lines are counted.
        log = TestProgram.Log.capture();
        HIDCom program = TestProgram.start("udp.port=50000\nxml.dir=" + patterns + "\n");
        server = program.getComBridge().getUDPServer();
    }

    /**
     * The reply bytes are decoded with the platform's default charset.
     */
    static String udp(String command) {
        byte[] bytes = command.getBytes();
        byte[] answer = server.checkCommando(bytes, bytes.length);
        return new String(answer);
    }

    @Test
    public void versionTimeAndPatternNames() {
        assertEquals("?getserverversion," + HIDCom.hidcomVersion, udp("?getserverversion"));
        // V5 gets the server version like ?getserverversion, but the reply echoes V5.
        assertEquals("V5," + HIDCom.hidcomVersion, udp("V5"));
        assertEquals("!time,42", udp("!time,42"));
        // Without a value, !time answers -1.
        assertEquals("!time,-1", udp("!time"));
        // Pattern names are listed without the .xml extension.
        assertEquals("?xmlfiles,wave", udp("?xmlfiles"));
        assertEquals("!loadpattern,wave", udp("!loadpattern"));
        // After clear, ?getpatterns answers -1. Loading again from the holder's own path restores
        // wave for the other tests.
        patternHolder.getInstance().clear();
        assertEquals("?getpatterns,-1", udp("?getpatterns"));
        patternHolder.getInstance().loadXMLFiles(patternHolder.getInstance().getXMLPathName());
    }

    @Test
    public void connectionAndStatsBeforeAnyVest() {
        assertEquals("?isconnected,Not connected", udp("?isconnected"));
        assertEquals("?getfirmwareversion,-1", udp("?getfirmwareversion"));
        assertEquals("?gethardwareversion,-1", udp("?gethardwareversion"));
        assertEquals("?getbatterystatus,-1", udp("?getbatterystatus"));
        assertEquals("?getbatteryvoltage,-1", udp("?getbatteryvoltage"));
    }

    @Test
    public void playPatternAnswersLengthOrReason() {
        // The log is shared across tests, so the count is taken before the command and compared
        // after it.
        int warnings = log.count("not connected to USB / BT device");
        assertEquals("!playpattern,700", udp("!playpattern,wave"));
        // The play is still answered with its length; the missing vest shows only as one more
        // warning.
        assertEquals("nothing is sent without a vest", warnings + 1, log.count("not connected to USB / BT device"));
        // Known options with readable values leave the answered length at 700.
        assertEquals("!playpattern,700", udp("!playpattern,wave,invertVertical=true,displayID=3,horizontalAngleOffset=1.5"));
        assertEquals("!playpattern,-1,No pattern specified", udp("!playpattern"));
        assertEquals("!playpattern,-1,unable to find pattern \"nope\"", udp("!playpattern,nope"));
        // An argument without = cannot be parsed.
        assertEquals("!playpattern,-1,Unable to parse argument \"loud\"", udp("!playpattern,wave,loud"));
        assertEquals("!playpattern,-1,unknown argument(s): [colour]", udp("!playpattern,wave,colour=red"));
        assertEquals("!playpattern,-1,unknown bodyPart: TAIL", udp("!playpattern,wave,bodyPart=TAIL"));
        // A location is either a compass angle or a latitude with a longitude, never both and
        // never half a pair.
        assertEquals("!playpattern,-1,compassAngle and Latitude/Longitude are mutually exclusive",
                udp("!playpattern,wave,compassAngle=10,latitude=52,longitude=4"));
        assertEquals("!playpattern,-1,latitude set but missing longitude", udp("!playpattern,wave,latitude=52"));
        assertEquals("!playpattern,-1,longitude set but missing latitude", udp("!playpattern,wave,longitude=4"));
        assertEquals("!playpattern,-1,expected a number for one of the arguments", udp("!playpattern,wave,intensityIncrease=lots"));
    }

    @Test
    public void tactorCommands() {
        // A missing or non-numeric tactor gives -1.
        assertEquals("!testtactor,1000", udp("!testtactor,1"));
        assertEquals("!testtactor,-1", udp("!testtactor"));
        assertEquals("!testtactor,-1", udp("!testtactor,first"));
        // The answer is the 250 given as the third of four arguments; with only three arguments
        // the reply is -1.
        assertEquals("!activatetactor,250", udp("!activatetactor,2,0,250,9"));
        assertEquals("!activatetactor,-1", udp("!activatetactor,2,0,250"));

        // With no pending states, execute answers NULL.
        assertEquals("!executetactorstates,NULL", udp("!executetactorstates"));
        assertEquals("!changetactorstate,-1,expected three arguments", udp("!changetactorstate,1,5"));
        // A non-numeric value is refused with FALSE rather than -1.
        assertEquals("!changetactorstate,FALSE", udp("!changetactorstate,1,five,100"));
        assertEquals("!changetactorstate,TRUE", udp("!changetactorstate,1,5,100"));
        assertEquals("!changetactorstate,TRUE", udp("!changetactorstate,1,6,200"));
        assertEquals("!changetactorstate,TRUE", udp("!changetactorstate,2,6,200"));
        // Three accepted changes, two of them with first argument 1, make execute answer 2.
        assertEquals("!executetactorstates,2", udp("!executetactorstates"));
        // Execute empties the pending states, so clear right after it answers 0.
        assertEquals("!cleartactorstates,0", udp("!cleartactorstates"));
        udp("!changetactorstate,3,6,200");
        // Clear answers how many states it removed, here the one just added, and leaves nothing to
        // execute.
        assertEquals("!cleartactorstates,1", udp("!cleartactorstates"));
        assertEquals("!executetactorstates,NULL", udp("!executetactorstates"));
    }

    @Test
    public void sensorCommands() {
        // With no sensors, the list after the comma is empty.
        assertEquals("?getsensors,", udp("?getsensors"));
        assertTrue(udp("!setdatamarker").matches("!setdatamarker,\\d+"));
        assertEquals("!getnewdata,-1,incorrect number of arguments. Should be one.", udp("!getnewdata"));
        // A well-formed request for sensor 1 fails because no sensor exists.
        assertEquals("!getnewdata,-1,sensor not found", udp("!getnewdata,1"));
        assertEquals("?getbufferstatus,-1,expected exactly one argument", udp("?getbufferstatus"));
        assertEquals("?getbufferstatus,-1,expected sensorId to be a number", udp("?getbufferstatus,one"));
        assertEquals("?getbufferstatus,-1,sensor not found", udp("?getbufferstatus,1"));
    }

    @Test
    public void notImplementedMalformedAndUnknown() {
        assertEquals("!stop,-1,command not implemented", udp("!stop"));
        assertEquals("!setupsensor,-1,command not implemented", udp("!setupsensor"));
        assertEquals("!removesensor,-1,command not implemented", udp("!removesensor"));
        // Too few arguments get the usage text back, with no -1.
        assertEquals("!pbmessage,Expected 4 arguments: !pbmessage,messageType,needToBeAckedAsBooleanInText,PBmessageAsByte[]",
                udp("!pbmessage,26"));
        assertEquals("DEADBEEF", udp("?whatever"));
        // xmlfiles is known only with ?, so the prefix is part of the name match.
        assertEquals("DEADBEEF", udp("!xmlfiles"));
    }

    @Test
    public void commandLibraryBareAndBehindPrefixes() {
        // Commands without ? or ! go to the command library and get its text back, ending in a
        // newline. With a prefix, the reply gets the command name and a comma in front.
        assertEquals("BLE112 module is currently using -1\n", udp("blegetserialport"));
        assertEquals("blegetserialport,BLE112 module is currently using -1\n", udp("?blegetserialport"));
        assertEquals("bleisdeviceconnected,BLE112 module is not connected\n", udp("!bleisdeviceconnected"));
        assertEquals("Couldn't obtain any devices\n", udp("blegetdevices"));
        // The port name is passed through as the text null.
        assertEquals("Failed to connect BLE112 module on port: 'null'\n", udp("bleconnectserialport,null"));
        String help = udp("help");
        assertTrue(help.startsWith("bleconnectdevice,<devicename>"));
        assertTrue(help.contains("\nhelp                                 Display this help message"));
        // help followed by an argument is not matched and answers DEADBEEF.
        assertEquals("DEADBEEF", udp("help,me"));
    }
}
