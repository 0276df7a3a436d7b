/*
 * Stand-in for a BLED112 dongle with one Selledor vest in range: no such hardware can be had on
 * these machines, so this plain program takes its place and lets HIDCom's Bluetooth path run.
 * It reads BGAPI commands on stdin and writes responses and events on stdout; socat gives it a
 * serial port:
 *   socat pty,raw,echo=0,link=/tmp/ttyBLED112 EXEC:"java -cp hidcom.jar standin.BLED112StandIn <flash folder> [key=value...]"
 * Keys: name, address, soc, voltage, hw, fw, noack (a message type whose frames it doesn't ACK) and
 * without (the UUID of a service the vest lacks).
 * The folder stands for the vest's flash. What the vest would play or apply goes to stderr.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.google.protobuf.nano.MessageNano;

import nl.selledor.hidcom.protocol.ProtocolReader;
import nl.selledor.hidcom.protocol.ProtocolWriter;
import nl.selledor.ntp.proto.nano.ProtocolAction;
import nl.selledor.ntp.proto.nano.ProtocolApiAppStatus;
import nl.selledor.ntp.proto.nano.ProtocolFileHandler.FileHandler;
import nl.selledor.ntp.proto.nano.ProtocolModifiedPattern;
import nl.selledor.ntp.proto.nano.ProtocolModifier;
import nl.selledor.ntp.proto.nano.ProtocolPattern;
import nl.selledor.ntp.proto.nano.ProtocolSystemSettings;
import nl.selledor.ntp.proto.nano.ProtocolSystemStatus;

import org.thingml.bglib.BDAddr;
import org.thingml.bglib.BGAPIPacket;
import org.thingml.bglib.BGAPITransport;
import org.thingml.bglib.BGAPITransportListener;

public class BLED112StandIn implements BGAPITransportListener {

    /**
     * The vest's attribute table, indexed by handle (UUIDs most significant byte first): the
     * Device Information service 1..5, then the Selledor service 6..14, whose last handle is the
     * configuration descriptor of the characteristic that indicates.
     */
    private static final String[] HANDLES = {null,
        "2800", "2A29", "2A24", "2A26", "2A28",
        "2800", "2803", "2A4D3C1E392546198486F5CA1B28D10A",
        "2803", "2A4D3C1E392546198486F5CA1B28D10A",
        "2803", "2A4B3C1E392546198486F5CA1B28D10A", "2901", "2902"};
    private static final int[][] SERVICES = {{1, 5}, {6, 14}};
    private static final String[] SERVICE_UUIDS = {"180A", "18123C1E392546198486F5CA1B28D10A"};
    private static final int NOTIFY_VALUE_HANDLE = 12;
    private static final int WRITE_HANDLE = 10;

    final BGAPITransport transport;
    private final File flash;
    private final String name;
    private final BDAddr address;
    private final int soc;
    private final float voltage;
    private final String hw;
    private final String fw;
    private final int noAckType;
    private final String without;
    private volatile boolean scanning;
    private volatile boolean connected;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

    public BLED112StandIn(InputStream in, OutputStream out, File flash, Map<String, String> settings) {
        this.flash = flash;
        name = get(settings, "name", "CM1608");
        address = BDAddr.fromString(get(settings, "address", "00:07:80:5E:A1:08"));
        soc = Integer.parseInt(get(settings, "soc", "87"));
        voltage = Float.parseFloat(get(settings, "voltage", "3.92"));
        hw = get(settings, "hw", "2");
        fw = get(settings, "fw", "V2.1.0");
        noAckType = Integer.parseInt(get(settings, "noack", "-1"));
        without = get(settings, "without", "");
        transport = new BGAPITransport(in, out);
        transport.addListener(this);
    }

    private static String get(Map<String, String> settings, String key, String fallback) {
        return settings.containsKey(key) ? settings.get(key) : fallback;
    }

    public static void main(String[] args) {
        OutputStream out = new FileOutputStream(FileDescriptor.out);
        System.setOut(System.err);
        Map<String, String> settings = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            if (pair.length == 2) {
                settings.put(pair[0], pair[1]);
            }
        }
        final BLED112StandIn standIn = new BLED112StandIn(System.in, out, new File(args[0]), settings);
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::switchOff));
        System.err.println("vest: " + standIn.name + " [" + standIn.address + "] flash " + args[0]);
        standIn.transport.run();
    }

    public void start() {
        transport.start();
    }

    /** The vest is switched off: a live link reports connection_disconnected (supervision timeout). */
    public void switchOff() {
        if (connected) {
            connected = false;
            send(event(3, 4).u8(0).u16(0x0208));
        }
    }

    private void send(BGAPIPacket packet) {
        transport.sendPacket(packet.toBytes());
    }

    private static BGAPIPacket response(int cls, int id) {
        return new BGAPIPacket(false, cls, id);
    }

    private static BGAPIPacket event(int cls, int id) {
        return new BGAPIPacket(true, cls, id);
    }

    private static byte[] uuid(String msbFirstHex) {
        byte[] bytes = new byte[msbFirstHex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[bytes.length - 1 - i] = (byte) Integer.parseInt(msbFirstHex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void packetSent(byte[] packet) {
    }

    @Override
    public void packetReceived(byte[] packet) {
        BGAPIPacket.Reader r = new BGAPIPacket.Reader(packet);
        if (r.isEvent()) {
            return;
        }
        sleep(3); // the dongle's answer comes back over USB
        switch ((r.cls() << 8) | r.id()) {
            // After system_reset a real BGAPI device reboots and announces itself with a
            // system_boot event; this stub only clears its scanning and link flags and sends
            // nothing back.
            case 0x0000: // system_reset
                scanning = false;
                connected = false;
                break;
            case 0x0001: // system_hello
                send(response(0, 1));
                break;
            case 0x0607: // gap_set_scan_parameters
                // The real gap_set_scan_parameters applies the scan interval, window and active
                // flag it is given; this stub ignores all three and only reports success.
                send(response(6, 7).u16(0));
                break;
            case 0x0602: // gap_discover
                // The real gap_discover filters what it reports by the discover mode it is given;
                // this stub ignores the mode and always reports this vest's advertisements.
                send(response(6, 2).u16(0));
                scan();
                break;
            case 0x0604: // gap_end_procedure
                scanning = false;
                send(response(6, 4).u16(0));
                break;
            case 0x0603: { // gap_connect_direct: a link only to this vest's address
                BDAddr target = r.addr();
                send(response(6, 3).u16(0).u8(0));
                if (target.toString().equals(address.toString())) {
                    connected = true;
                    sleep(30); // the link is made over a few connection intervals
                    send(event(3, 0).u8(0).u8(0x05).addr(address).u8(0).u16(12).u16(100).u16(0).u8(0xFF));
                }
                break;
            }
            // Real attclient_read_by_group_type also takes a group type UUID and returns only
            // groups of that type; this stub ignores that argument and always lists the primary
            // services in the range.
            case 0x0401: { // attclient_read_by_group_type: the primary services in the range
                int conn = r.u8();
                int start = r.u16();
                int end = r.u16();
                send(response(4, 1).u8(conn).u16(0));
                sleep(15); // one connection interval
                for (int i = 0; i < SERVICES.length; i++) {
                    if (SERVICES[i][0] >= start && SERVICES[i][1] <= end && !SERVICE_UUIDS[i].equals(without)) {
                        send(event(4, 2).u8(conn).u16(SERVICES[i][0]).u16(SERVICES[i][1]).array(uuid(SERVICE_UUIDS[i])));
                    }
                }
                send(event(4, 1).u8(conn).u16(0).u16(start));
                break;
            }
            case 0x0403: { // attclient_find_information: each handle in the range
                int conn = r.u8();
                int start = r.u16();
                int end = r.u16();
                send(response(4, 3).u8(conn).u16(0));
                sleep(15);
                for (int handle = Math.max(start, 1); handle <= end && handle < HANDLES.length; handle++) {
                    send(event(4, 4).u8(conn).u16(handle).array(uuid(HANDLES[handle])));
                }
                send(event(4, 1).u8(conn).u16(0).u16(start));
                break;
            }
            case 0x0405: { // attclient_attribute_write: completed once the vest confirmed it
                int conn = r.u8();
                int handle = r.u16();
                byte[] data = r.array();
                send(response(4, 5).u8(conn).u16(0));
                sleep(15); // one connection interval
                send(event(4, 1).u8(conn).u16(0).u16(handle));
                written(handle, data);
                break;
            }
            case 0x0406: { // attclient_write_command
                int conn = r.u8();
                int handle = r.u16();
                byte[] data = r.array();
                send(response(4, 6).u8(conn).u16(0));
                written(handle, data);
                break;
            }
            // A real BGAPI device answers every command except system_reset with a response; this
            // stub sends nothing for any command not handled above, so a host that waits for such
            // a response gets none.
            default:
                break;
        }
    }

    /** Advertises the vest, flags first and its complete local name last, until the scan ends. */
    private void scan() {
        final byte[] nameBytes = name.getBytes();
        final byte[] adv = new byte[5 + nameBytes.length];
        adv[0] = 2;
        adv[1] = 0x01;
        adv[2] = 0x06;
        adv[3] = (byte) (nameBytes.length + 1);
        adv[4] = 0x09;
        System.arraycopy(nameBytes, 0, adv, 5, nameBytes.length);
        scanning = true;
        Thread advertiser = new Thread(() -> {
            while (scanning) {
                // The RSSI is fixed at -58 in every advertisement, while a real scan reports the
                // measured signal strength of each packet it receives.
                send(event(6, 0).u8(-58).u8(0).addr(address).u8(0).u8(0xFF).array(adv));
                sleep(200);
            }
        }, "advertiser");
        advertiser.setDaemon(true);
        advertiser.start();
    }

    /**
     * Frames written to the write handle are put together here: a chunk that starts with the
     * header signature begins a frame, the header's length tells when it is whole.
     */
    private void written(int handle, byte[] chunk) {
        // Writes to the client characteristic configuration descriptor at handle 14 are dropped
        // here. A real GATT server sends indications only after the client has enabled them in
        // that descriptor, but this stub indicates on handle 12 whether or not they were enabled.
        if (handle != WRITE_HANDLE) {
            return;
        }
        boolean header = chunk.length >= 4 && chunk[0] == (byte) 0xA5 && chunk[1] == (byte) 0xA5
                && chunk[2] == (byte) 0xA5 && chunk[3] == (byte) 0xA5;
        if (header) {
            frame.reset();
        } else if (frame.size() == 0) {
            return;
        }
        frame.write(chunk, 0, chunk.length);
        byte[] f = frame.toByteArray();
        int frameLength = f.length < 8 ? Integer.MAX_VALUE : 8 + (((f[6] & 0xFF) << 8) | (f[7] & 0xFF));
        if (f.length >= frameLength) {
            frame.reset();
            try {
                handleFrame(Arrays.copyOf(f, frameLength));
            } catch (Exception e) {
                System.err.println("vest: dropped a frame: " + e);
            }
        }
    }

    private void handleFrame(byte[] f) throws IOException {
        int ack = f[4] & 0xFF;
        int type = f[5];
        if (ack != 0xFF && type != noAckType) {
            notifyFrame(new byte[] {(byte) 0xA5, (byte) 0xA5, (byte) 0xA5, (byte) 0xA5, (byte) ack, (byte) type, 0, 0});
        }
        MessageNano msg = new ProtocolReader().readMessage(Arrays.copyOfRange(f, 8, f.length), (byte) type);
        if (msg instanceof ProtocolSystemStatus.SystemStatus) {
            ProtocolSystemStatus.SystemStatus status = new ProtocolSystemStatus.SystemStatus();
            status.type = ((ProtocolSystemStatus.SystemStatus) msg).type;
            status.batterySOC = soc;
            status.batteryVoltage = voltage;
            status.hwVersion = hw;
            status.fwVersion = fw;
            status.deviceID = name;
            answer(status);
        } else if (msg instanceof ProtocolApiAppStatus.ApiAppStatus) {
            ProtocolApiAppStatus.ApiAppStatus status = new ProtocolApiAppStatus.ApiAppStatus();
            status.type = ((ProtocolApiAppStatus.ApiAppStatus) msg).type;
            status.batterySOC = soc;
            status.batteryVoltage = voltage;
            status.fwVersion = fw;
            status.hwVersion = Float.parseFloat(hw);
            status.maxActions = 50;
            answer(status);
        } else if (msg instanceof FileHandler) {
            file((FileHandler) msg);
        } else if (msg instanceof ProtocolPattern.Pattern) {
            System.err.println("vest: play " + describe((ProtocolPattern.Pattern) msg));
        } else if (msg instanceof ProtocolModifiedPattern.ModifiedPattern) {
            ProtocolModifiedPattern.ModifiedPattern modified = (ProtocolModifiedPattern.ModifiedPattern) msg;
            StringBuilder text = new StringBuilder("vest: play " + describe(modified.pattern) + " modified by");
            for (ProtocolModifier.Modifier m : modified.modifiers) {
                text.append(' ').append(describe(m));
            }
            System.err.println(text);
        } else if (msg instanceof ProtocolSystemSettings.SystemSettings) {
            System.err.println("vest: apply tactile intensity " + ((ProtocolSystemSettings.SystemSettings) msg).getTactileIntensity());
        } else {
            System.err.println("vest: message type " + type + " (" + msg.getClass().getSimpleName() + ") ignored");
        }
    }

    private static String describe(ProtocolPattern.Pattern pattern) {
        StringBuilder text = new StringBuilder("pattern '" + pattern.name + "' priority " + pattern.priority + ":");
        for (ProtocolAction.Action a : pattern.actions) {
            text.append(" [tactor ").append(a.location == null ? 0 : a.location.displayID).append(" start ").append(a.starttime)
                .append(" duration ").append(a.duration).append(" intensity ").append(a.intensity).append(']');
        }
        return text.toString();
    }

    private static String describe(ProtocolModifier.Modifier m) {
        switch (m.getModifierCase()) {
            case ProtocolModifier.Modifier.INVERTHORIZONTAL_FIELD_NUMBER:
                return "invertHorizontal=" + m.getInvertHorizontal();
            case ProtocolModifier.Modifier.INVERTVERTICAL_FIELD_NUMBER:
                return "invertVertical=" + m.getInvertVertical();
            case ProtocolModifier.Modifier.OFFSET_FIELD_NUMBER:
                return "offset(circumference " + m.getOffset().circumferenceCoor + " vertical " + m.getOffset().verticalCoor
                        + " displayID " + m.getOffset().displayID + " bodyPart " + m.getOffset().bodyPart + ")";
            case ProtocolModifier.Modifier.HORIZONTALANGLEOFFSET_FIELD_NUMBER:
                return "horizontalAngleOffset=" + m.getHorizontalAngleOffset();
            case ProtocolModifier.Modifier.INTENSITYINCREASE_FIELD_NUMBER:
                return "intensityIncrease=" + m.getIntensityIncrease();
            case ProtocolModifier.Modifier.COMPASSANGLE_FIELD_NUMBER:
                return "compassAngle=" + m.getCompassAngle();
            default:
                return "location(" + m.getLocation().latitude + "," + m.getLocation().longitude + ")";
        }
    }

    /** The file requests, against the folder that stands for the flash. */
    private void file(FileHandler request) throws IOException {
        if (request.status != null && request.status.requestAll) {
            File[] files = flash.listFiles(File::isFile);
            Arrays.sort(files);
            if (files.length == 0) {
                answer(fileStatus(part("", 0, 0), 0));
            }
            for (int i = 0; i < files.length; i++) {
                answer(fileStatus(part(files[i].getName(), 0, (int) files[i].length()), files.length - 1 - i));
            }
        } else if (request.status != null) {
            File f = new File(flash, request.status.fileName);
            answer(fileStatus(part(f.getName(), 0, f.isFile() ? (int) f.length() : 0), 0));
        } else if (request.save != null) {
            // a piece of p.length bytes at p.start; the file ends after the latest piece
            FileHandler.FilePart p = request.save.file;
            byte[] data = Arrays.copyOf(p.data.length > 0 ? p.data[0] : new byte[0], p.length);
            try (RandomAccessFile raf = new RandomAccessFile(new File(flash, p.name), "rw")) {
                raf.seek(p.start);
                raf.write(data);
                raf.setLength(p.start + p.length);
            }
            answer(fileStatus(part(p.name, p.start, p.length), 0));
        } else if (request.read != null) {
            FileHandler.FilePart p = request.read.file;
            byte[] data = new byte[p.length];
            Arrays.fill(data, (byte) 0xFF); // erased flash past the file's end
            File f = new File(flash, p.name);
            if (f.isFile()) {
                try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                    if (p.start < raf.length()) {
                        raf.seek(p.start);
                        raf.read(data, 0, (int) Math.min(p.length, raf.length() - p.start));
                    }
                }
            }
            FileHandler.FilePart answer = part(p.name, p.start, p.length);
            answer.data = new byte[][] {data};
            answer(fileStatus(answer, 0));
        } else if (request.clear != null) {
            File f = new File(flash, request.clear.fileName);
            if (f.isFile()) {
                new FileOutputStream(f).close();
            }
            answer(fileStatus(part(request.clear.fileName, 0, 0), 0));
        } else if (request.delete != null) {
            if (request.delete.deleteAll) {
                for (File f : flash.listFiles(File::isFile)) {
                    f.delete();
                }
            } else {
                new File(flash, request.delete.fileName).delete();
            }
            answer(fileStatus(part(request.delete.fileName, 0, 0), 0));
        }
    }

    private static FileHandler.FilePart part(String name, int start, int length) {
        FileHandler.FilePart part = new FileHandler.FilePart();
        part.name = name;
        part.start = start;
        part.length = length;
        return part;
    }

    private static FileHandler fileStatus(FileHandler.FilePart part, int fileIndex) {
        FileHandler answer = new FileHandler();
        answer.fileStatus = new FileHandler.FileStatus();
        answer.fileStatus.filePart = part;
        answer.fileStatus.fileIndex = fileIndex;
        return answer;
    }

    private void answer(MessageNano message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ProtocolWriter(bytes).writeMessage(message, false);
        notifyFrame(bytes.toByteArray());
    }

    /** A frame to the host, as indications of at most 20 bytes on the notify value handle. */
    private void notifyFrame(byte[] f) {
        for (int start = 0; start < f.length; start += 20) {
            send(event(4, 5).u8(0).u16(NOTIFY_VALUE_HANDLE).u8(2).array(Arrays.copyOfRange(f, start, Math.min(f.length, start + 20))));
        }
    }
}
