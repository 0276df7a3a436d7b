/*
 * Starts the program through main with no config file, then checks the default config it writes,
 * its UDP answers on port 50000 and the lines in its daily log file. The udp helper sends one
 * datagram to loopback and waits up to three seconds for one reply; ConfigTest uses it too.
 */
package nl.selledor.hidcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * The program started as java -jar starts it, in this JVM: no console, so no keyboard scanner.
 */
public class StartupTest {

    static String udp(int port, String command) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(3000);
            byte[] out = command.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(), port));
            // Replies longer than this 2048-byte buffer would be cut short.
            DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
            socket.receive(in);
            return new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void startsWithDefaultConfigPatternsAndAnswersOverUdp() throws Exception {
        File config = new File(new File(LoadProperties.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile(), "config.properties");
        // The config file is deleted beside the compiled classes, so main writes the default one,
        // which the udp.port=50000 check reads back.
        config.delete();
        // the default config's xml.dir is "patterns", beside the working directory
        File patterns = new File("patterns");
        patterns.mkdirs();
        // Maps tactor 1 to 7; the logged table checked at the end begins with 7, followed by 2 and
        // 3.
        Files.write(new File(patterns, "tactor.lut").toPath(), "* tactor:display\n1:7\n".getBytes());
        Files.write(new File(patterns, "wave.xml").toPath(), ("<Pattern><ArrayOfAction Priority=\"Now\"><Action><Time>0</Time>"
                + "<Intensity>9</Intensity><Duration>300</Duration><Address>1</Address></Action></ArrayOfAction></Pattern>").getBytes());

        HIDCom.main(new String[] {"?"});
        Path logFile = Paths.get("logs", "HIDCom_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
        // Polls the log file named for today every 20 ms, for about three seconds, until the UDP
        // server reports its port.
        for (int i = 0; i < 150 && !new String(Files.readAllBytes(logFile)).contains("UDP: server at 50000"); i++) {
            Thread.sleep(20);
        }

        String defaults = new String(Files.readAllBytes(config.toPath()));
        assertTrue(defaults.contains("udp.port=50000"));
        assertEquals("?getserverversion," + HIDCom.hidcomVersion, udp(50000, "?getserverversion"));
        assertTrue(HIDCom.hidcomVersion.matches("\\d+\\.\\d+\\.\\d+.*"));
        // !time answers with its own argument, and a pattern that is not found answers -1 with the
        // reason.
        assertEquals("!time,42", udp(50000, "!time,42"));
        assertEquals("?getpatterns,wave", udp(50000, "?getpatterns"));
        assertEquals("!playpattern,-1,unable to find pattern \"nope\"", udp(50000, "!playpattern,nope"));

        String log = new String(Files.readAllBytes(logFile));
        assertTrue(log.contains("argument options:"));
        assertTrue(log.contains("UDP init ready [50000]"));
        assertTrue(log.contains("LUT: [7, 2, 3"));
    }
}
