package nl.selledor.hidcom;

import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

import nl.selledor.hidcom.BT.BLEManager;
import nl.selledor.hidcom.protocol.ProtocolHandler;
import nl.selledor.hidcom.protocol.ProtocolWriter;
import nl.selledor.hidcom.protocolFileHandling.ProtocolFileHandler;
import nl.selledor.hidcom.tactile.TactileDeviceStats;
import nl.selledor.hidcom.udp.UDPServer;
import nl.selledor.hidcom.usb.HIDmanager;
import nl.selledor.ntp.proto.nano.ProtocolApiAppStatus;
import nl.selledor.ntp.proto.nano.ProtocolSystemSettings;
import nl.selledor.ntp.proto.nano.ProtocolSystemStatus;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Central dispatcher. The USB, BT and UDP threads post comMsg objects on one shared queue, and
 * run() consumes them on the bridge's own thread. It tracks which link is active and routes all
 * outgoing bytes to that link.
 */
public class ComBridge implements Runnable {

    // Get the connected device name
    private String deviceName = "CM1608";

    private static final Logger LOG = Logger.getLogger(HIDCom.class);

    //connection state of the device
    public enum connected_state {
        DISCONNECTED,
        CONNECTEDUSB,
        CONNECTEDBT
    }
    public connected_state state = connected_state.DISCONNECTED;

    /**
     * Bounded to MSGQUEUELENGTH entries. The same instance is handed to both the USB and BT
     * managers, so they share that capacity.
     */
    private ArrayBlockingQueue<comMsg> msgQueue;
    static final int MSGQUEUELENGTH = 100;  //TODO: discuss the length

    //USB manager
    private HIDmanager hidMan;
    //bluetooth manager
    private BLEManager btMan;
    private UDPServer udpServer;
    private int udpPort;

    private final ProtocolFileHandler protoFileHandler = new ProtocolFileHandler(this);
    private DeviceInfoChecker deviceInfoChecker;
    private int batteryUpdateRate = 0;
    private final int systemSettingTactileIntensity;
    private Thread deviceInfoThread;

    /**
     * Starts empty, so sendConnectRequest sends nothing before any device has connected. It is
     * replaced with the checker's stream on every connectedRequest.
     */
    public Observable<TactileDeviceStats> connectedDevice$ = Observable.empty();

    //keeps the message loop of the bridge running until close() is called
    private Boolean keepRunning = true;

    private ProtocolHandler pH = new ProtocolHandler(this);

    private CommandLibrary commandlib;

    // Command library accessor
    public CommandLibrary getCommandLib() {
        return commandlib;
    }

    //class constructor
    public ComBridge(LoadProperties propertiesHandler) {
        //In init we create the msg queue and start the USB, BT and UDP threads
        //create the msg Queue

        batteryUpdateRate = propertiesHandler.batteryInfoCheckerUpdateRate();
        systemSettingTactileIntensity = propertiesHandler.systemSettingTactileIntensity();

        // The queue must exist before the managers are constructed, because they keep this
        // reference.
        this.msgQueue = new ArrayBlockingQueue<>(MSGQUEUELENGTH);

        //USB manager object
        //pass the queue to share between objects!
        hidMan = new HIDmanager(this.msgQueue);

        //BLE manager object
        btMan = new BLEManager(msgQueue);

        // Set the BLE112 port and whether bluetooth is enabled
        btMan.setBLE112Port(propertiesHandler.loadBLE112Port());
        btMan.setEnabled(propertiesHandler.loadBluetoothEnabled());

        // Third option: UDP is always present
        udpPort = propertiesHandler.loadUDPPort();

        // Construct the library of available commands
        commandlib = CommandLibrary.BuildHidComLibrary(this);

        // The threads start only after the queue, BLE settings, UDP port and command library are
        // all in place.
        startUSBThread();
        startBTThread();
        startUDPThread();

    }

    //Thread controllers:

    public void startUSBThread(){
        hidMan.setName("USB-Thread");
        hidMan.start();
    }

    public void startUDPThread(){
        udpServer = new UDPServer(this, Integer.toString(udpPort));
        udpServer.setName("UDP-Thread");
        udpServer.start();
    }

    public void startBTThread(){
        btMan.setName("BT-Thread");
        btMan.start();
    }

    @Override
    public void run() {
        //when the bridge is running it just checks the message queue and acts on the message type
        //The bridge is responsible for sending data to the USB device (port)
        comMsg msg; //create a message object that will hold the incoming data

        while (keepRunning) {

            try {//catch the interruption of ArrayBlockingQueue's take.

                // take() blocks until a message arrives. An interrupt lands in the
                // InterruptedException catch below, and the loop then re-checks keepRunning.
                msg = this.msgQueue.take(); //retreive data as soon as something is in the queue

                switch (msg.getType()) {
                    case dataMsg: //data to evaluate and send using the ProtocolHandler
                        ProtocolHandler.protocolMessageBuilder(msg);
                        break;

                    case systemMsg:

                        //if there are system messages then check what type of system message has been received
                        LOG.log(Level.INFO, "msg type: " + msg.getType().toString() + " req: " + msg.getRequest().toString());

                        switch (msg.getRequest()){
                            case connectedRequest:

                                switch (msg.getConnection()){
                                    case USB:
                                        hidMan.setState(HIDmanager.HID_state.CONNECTED);
                                        state = connected_state.CONNECTEDUSB;
                                        break;

                                    case BT:
                                        btMan.setState(BLEManager.BLE_state.CONNECTED);
                                        state = connected_state.CONNECTEDBT;
                                        break;

                                    case NONE:
                                        LOG.log(Level.ERROR, "Received a connectedRequest from connection NONE");
                                        // continue restarts the outer while loop. A NONE
                                        // connection therefore starts no device info checker and
                                        // sends neither the connect pattern nor the settings.
                                        continue;
                                }

                                // Start checking device info when there is evidence of a device being connected;
                                // the checker of an earlier connect stops first
                                if (deviceInfoChecker != null)
                                    deviceInfoChecker.terminate();
                                if (deviceInfoThread != null)
                                    deviceInfoThread.interrupt();
                                deviceInfoChecker = new DeviceInfoChecker(this, batteryUpdateRate);
                                deviceInfoThread = new Thread(deviceInfoChecker);
                                deviceInfoThread.start();
                                deviceInfoThread.setName("batInfoChecker");
                                connectedDevice$ = deviceInfoChecker.deviceStats$;

                                // Must follow the connectedDevice$ assignment above. Because of
                                // take(1), the pattern is written only once the checker publishes
                                // its first stats.
                                sendConnectRequest();
                                sendSystemSettings();

                                break;

                            case disconnectionRequest:
                                // Send the disconnect pattern and set the connection layer to disconnected
                                sendDisconnectRequest(msg.getConnection());

                                // Terminate device info checker
                                if (deviceInfoChecker != null)
                                    deviceInfoChecker.terminate();
                                // The interrupt wakes the checker from its sleep, so join() does
                                // not wait out a full update period.
                                if (deviceInfoThread != null) {
                                    deviceInfoThread.interrupt();
                                    deviceInfoThread.join();
                                }
                                deviceInfoThread = null;

                                // Disconnect
                                state = connected_state.DISCONNECTED;
                                break;

                            // The link is already gone here, so no disconnect pattern is sent. As
                            // on a USB detach, the BT manager's state is set to DISCONNECTED and the
                            // stats are reset; the checker is stopped.
                            case disconnectedRequest:
                                if (msg.getConnection() == comMsg.Connection.BT) {
                                    btMan.setState(BLEManager.BLE_state.DISCONNECTED);
                                    TactileDeviceStats.getInstance().reset();
                                }
                                // Terminate device info checker
                                if (deviceInfoChecker != null)
                                    deviceInfoChecker.terminate();
                                if (deviceInfoThread != null) {
                                    deviceInfoThread.interrupt();
                                    deviceInfoThread.join();
                                }
                                deviceInfoThread = null;

                                // Disconnect
                                state = connected_state.DISCONNECTED;
                                break;

                            default:
                                break;
                        }
                        break;

                }

            } catch (InterruptedException e) {
                //in case of an interruption of the .take() method we will land here
                //not a problem when shutting down the thread; stop the thread using .interrupt()

            } catch (Exception e) {
                //any other exception: log it and keep running
                LOG.log(Level.ERROR, "ComBridge ERR: " + e.getMessage());
            }
        }
    }

    /**
     * Sent with ack requested, so the encoded frame is registered with the ProtocolHandler before
     * the bytes go out.
     */
    private void sendSystemSettings() {
        ProtocolSystemSettings.SystemSettings systemSettings = new ProtocolSystemSettings.SystemSettings();
        systemSettings.setTactileIntensity(systemSettingTactileIntensity);
        writePbMessage(systemSettings, true);
    }

    /**
     * Called from the device info checker thread. Unlike writePbMessage it does not check state
     * itself; while disconnected, sendDataBytes drops the bytes.
     */
    public synchronized void sendAPIAppRequest(int statusMsgType) {

        ByteArrayOutputStream bos;
        try {

            LOG.log(Level.DEBUG, "Sending API req with type: " + statusMsgType);

            // Create ApiAppStatus request block
            ProtocolApiAppStatus.ApiAppStatus statusMsg = new ProtocolApiAppStatus.ApiAppStatus();
            statusMsg.type = statusMsgType;

            bos = new ByteArrayOutputStream();

            // This is the code path to sending a protobuf message
            ProtocolWriter writer = new ProtocolWriter(bos);
            // Fixed at false, so the ack registration below is never taken for this request.
            boolean needsToBeAcked = false;
            Integer ackIndex = writer.writeMessage(statusMsg, needsToBeAcked);
            if (needsToBeAcked) {
                LOG.log(Level.DEBUG, "Message needs to be acked.");
                pH.addAckMessage(ackIndex, bos.toByteArray());
            }
            sendDataBytes(bos.toByteArray());

        } catch (IOException e) {
            // Couldn't recover from this
            LOG.log(Level.ERROR, "ComBridge: (IOException) Couldn't write data to message");
        }

    }

    public synchronized void sendSystemStatusRequest(int statusMsgType) {

        ProtocolSystemStatus.SystemStatus statusMsg = new ProtocolSystemStatus.SystemStatus();

        statusMsg.type = statusMsgType;

        writePbMessage(statusMsg, false);
    }

    /**
     * take(1) sends the pattern once, on the first stats item, and then unsubscribes. With the
     * initial empty stream nothing is sent.
     */
    public void sendConnectRequest() {
        connectedDevice$
                // get the most recent device to send the connect pattern to
                .take(1)
                .subscribe(device -> {
                    int statusTactor = device.getStatusTactor();
                    writePbMessage(CustomPatterns.connectPattern(statusTactor), false);
                });
    }

    private void sendDisconnectRequest(comMsg.Connection con){
        // Send the disconnect pattern while still connected
        if (state == connected_state.CONNECTEDUSB || state == connected_state.CONNECTEDBT) {
            // The pattern goes to the status tactor recorded in the shared TactileDeviceStats
            // instance.
            int statusTactor = TactileDeviceStats.getInstance().getStatusTactor();
            writePbMessage(CustomPatterns.disconnectPattern(statusTactor), false);
        }

        // Then start disconnection of the right connection
        if (con == null){
            return;
        }

        switch (con){
            case USB:
                hidMan.setState(HIDmanager.HID_state.DISCONNECTED);
                break;

            case BT:
                btMan.setState(BLEManager.BLE_state.DISCONNECTED);
                break;

            default:
                break;
        }
    }

    /**
     * Writes nothing while DISCONNECTED. When ack is true, the encoded frame is stored in the
     * ProtocolHandler under the index returned by the writer before the bytes are sent.
     */
    public void writePbMessage(MessageNano message, Boolean ack) {

        if (this.state == connected_state.DISCONNECTED) {
            LOG.log(Level.WARN, "comBridge: trying to send data but not connected to USB / BT device");
            return;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ProtocolWriter writer = new ProtocolWriter(bos);

        int length;

        Integer ackIndex = 0;
        try {
            ackIndex = writer.writeMessage(message, ack);
        } catch (IOException e) {
            LOG.log(Level.ERROR, e.getMessage());
        }

        if (ack) {
            LOG.log(Level.DEBUG, "Message needs to be acked.");
            pH.addAckMessage(ackIndex, bos.toByteArray());
        }

        length = sendDataBytes(bos.toByteArray());
        LOG.log(Level.DEBUG, "Pb message length written: " + length + " bytes [" + Utils.bytesToHex(bos.toByteArray()) + "]");
    }

    /**
     * Returns the number of bytes handed to the active link. While disconnected this is 0, because
     * data is replaced by an empty array.
     */
    public int sendDataBytes(byte[] data) {
        switch (this.state) {
            case CONNECTEDUSB:
                hidMan.sendDataBytes(data);
                LOG.log(Level.DEBUG, "comBridge: bytes flushed to USB");
                break;
            case CONNECTEDBT:
                btMan.sendDataBytes(data);
                LOG.log(Level.DEBUG, "comBridge: bytes flushed to BT");
                break;
            case DISCONNECTED:
                LOG.log(Level.WARN, "comBridge: trying to send data but not connected to USB / BT device");
                data = new byte[]{};
                break;
            default:
                break;
        }

        return data.length;
    }

    //UDP port- getter/setter
    public int getUDPport(){
        return udpPort;
    }

    /**
     * The running server's socket is closed and the server gets up to one second to end before a
     * new one is started on the new port.
     */
    public void setUDPport(int udpPort){
        this.udpPort = udpPort;

        //restart UDP thread with new port number
        udpServer.terminateUDPServer();
        stopThread(udpServer);
        startUDPThread();
    }

    //check if a USB or a BT device is connected
    public boolean isConnected() {
        // Asks the managers directly instead of reading state. After close() both are null, so
        // this returns false.
        boolean hidConnected = hidMan == null ? false : hidMan.isConnected();
        boolean btConnected = btMan == null ? false : btMan.isConnected();
        return hidConnected || btConnected;
    }

    //just send that if we want to close the java app
    public void close() {
        // run() only sees the flag after its current take() returns. The disconnect pattern is
        // sent next, while state still shows a connection.
        keepRunning = false;
        sendDisconnectRequest(null);

        // stop deviceInfoChecker
        if (deviceInfoChecker != null)
            deviceInfoChecker.terminate();
        if (deviceInfoThread != null)
            stopThread(deviceInfoThread);
        // Set only after the disconnect pattern has been written, so the pattern still goes out.
        state = connected_state.DISCONNECTED;

        // stop hidMan
        hidMan.stopUSBservice();
        stopThread(hidMan);
        hidMan = null;

        // stop btMan
        btMan.stopBTservice();
        stopThread(btMan);
        btMan = null;

        // stop udpServer
        udpServer.terminateUDPServer();
        stopThread(udpServer);
        udpServer = null;
    }

    /**
     * An alive thread is interrupted and joined for at most 1000 ms; "joined" is logged whether or
     * not it ended in that time. A thread that is not alive is interrupted. Setting thread to null
     * clears only this parameter.
     */
    public void stopThread(Thread thread) {
        if (thread != null) {
            // store name of thread
            String threadName = thread.getName();
            try {
                if (thread.isAlive()) {
                    thread.interrupt();
                    thread.join(1000);
                    LOG.log(Level.INFO, "ComBridge: " + threadName + " joined");
                }
                else {
                    LOG.log(Level.INFO, "ComBridge: " + threadName + " not alive");
                    LOG.log(Level.INFO, "COMBridge: Thread state: " + thread.getState());
                    thread.interrupt();
                }
            } catch (InterruptedException e) {
                LOG.log(Level.ERROR, "ComBridge: Could not stop " + threadName + " in a clean way");
                thread = null;
            }
        }
        else LOG.log(Level.ERROR, "ComBridge: already NULL");
    }

    public UDPServer getUDPServer() { return udpServer; }

    public BLEManager getBLEManager() {
        return btMan;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public ProtocolHandler getProtocolHandler() {
        return pH;
    }

    public ProtocolFileHandler getProtoFileHandler() { return protoFileHandler; }
}
