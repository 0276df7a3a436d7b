/*
 * Polls the connected device for its status and publishes the shared TactileDeviceStats singleton
 * through deviceStats$. The constructor subscribes to ProtocolHandler.messages$ for system status
 * and API app status replies; each reply updates the singleton, which is then pushed into a
 * BehaviorSubject, so a late subscriber still receives the latest stats. run() sends the requests
 * and then sleeps updateRate seconds between rounds while keepAlive holds. terminate() clears the
 * flag and disposes the subscription, and an interrupt ends a sleep early. Once a system status
 * reply has arrived, API app replies no longer change the stats.
 */
package nl.selledor.hidcom;

import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import nl.selledor.hidcom.protocol.ProtocolHandler;
import nl.selledor.hidcom.tactile.TactileDeviceStats;
import nl.selledor.ntp.proto.nano.ProtocolApiAppStatus;
import nl.selledor.ntp.proto.nano.ProtocolMessageTypes;
import nl.selledor.ntp.proto.nano.ProtocolSystemStatus;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DeviceInfoChecker extends Thread {

    private static final Logger LOG = Logger.getLogger(HIDCom.class);

    private ComBridge bridge;
    private volatile boolean keepAlive = false;
    private int updateRate;
    private boolean hasReceivedSystemStatus = false;
    private Disposable statusSubscription;

    private BehaviorSubject<TactileDeviceStats> deviceSubject = BehaviorSubject.create();
    public Observable<TactileDeviceStats> deviceStats$ = deviceSubject;

    public DeviceInfoChecker(ComBridge comBridge, int batteryUpdateRate) {
        bridge = comBridge;
        updateRate = batteryUpdateRate;
        // With -1 the checker polls every 60 seconds. With 0, keepAlive stays false, so run() does
        // a single round. Any other value polls every that many seconds.
        if (updateRate == -1) { // Use the default rate of 60 seconds
            updateRate = 60;
            keepAlive = true;
        }
        else if (updateRate != 0) { // Update periodically
            keepAlive = true;
        }

        // The subscription starts here rather than in run(), so replies are handled as soon as the
        // checker exists, even before its thread runs.
        statusSubscription = ProtocolHandler.messages$.filter(m -> m.type() == ProtocolMessageTypes.SYSTEMSTATUS || m.type() == ProtocolMessageTypes.API_APP_STATUS_OLD).subscribe( msg -> {

            if (msg.type() == ProtocolMessageTypes.SYSTEMSTATUS) {
                evaluatePBMessageSystemStatus(msg.msg());
            }
            else if(msg.type() == ProtocolMessageTypes.API_APP_STATUS_OLD) {
                evaluatePBMessageAPIAPPStatus(msg.msg());
            }
            // The stats are emitted after every matching reply, including an API app reply that
            // was ignored because a system status had already arrived.
            deviceSubject.onNext(TactileDeviceStats.getInstance());
        });
    }

    /**
     * Clears the flag and stops evaluating status replies, so a later checker is the only one. A
     * sleeping run() stays asleep until it is interrupted or the period ends.
     */
    public void terminate() {
        keepAlive = false;
        statusSubscription.dispose();
    }

    @Override
    public void run() {

        LOG.log(Level.INFO, "Device info checker started");

        try {
            bridge.sendSystemStatusRequest(0);
            Thread.sleep(100);      // give the system status reply time to arrive before the API app request
            bridge.sendAPIAppRequest(4);

            // request at least once, then repeat while keepAlive
            do {
                bridge.sendSystemStatusRequest(0);
                bridge.sendAPIAppRequest(2);
                try {
                    // The rate is in seconds, so for example 60 gives a 60000 ms sleep.
                    Thread.sleep(updateRate * 1000);
                } catch (InterruptedException iE) {
                    // An interrupt during the sleep stops polling even while keepAlive is still
                    // true.
                    keepAlive = false;
                    break;
                }
            } while (keepAlive);
        }
        catch (InterruptedException e) {
            keepAlive = false;
        }
        // Completing the subject tells subscribers of deviceStats$ that no more stats will come
        // from this checker.
        deviceSubject.onComplete();
        LOG.log(Level.INFO, "Device info checker stopped");
    }

    void evaluatePBMessageAPIAPPStatus(MessageNano msg) {

        // Once a system status has been received, it is used instead
        if (hasReceivedSystemStatus) {
            return;
        }

        ProtocolApiAppStatus.ApiAppStatus apiStats = (ProtocolApiAppStatus.ApiAppStatus) msg;

        // Only type 2 replies, the kind the periodic round requests, update the stats. Replies of
        // every other type, including 4, are dropped.
        switch (apiStats.type) {
            case 2:
                TactileDeviceStats.getInstance().setBatterySOC(apiStats.batterySOC);
                TactileDeviceStats.getInstance().setBatteryVoltage(apiStats.batteryVoltage);
                TactileDeviceStats.getInstance().setConnectedFirmwareVersion(String.valueOf(apiStats.fwVersion));
                // hwVersion is cast to int before it becomes text, so it is stored as a whole
                // number.
                TactileDeviceStats.getInstance().setConnectedHardwareVersion(String.valueOf((int) apiStats.hwVersion));
                TactileDeviceStats.getInstance().setMaximalNumberOfActions(apiStats.maxActions);
                TactileDeviceStats.getInstance().printUpdate();
                // The serial prefix follows the bridge's current link. While the bridge is
                // DISCONNECTED, the serial is left as it was.
                switch (bridge.state) {
                    case CONNECTEDUSB: TactileDeviceStats.getInstance().setSerial("USB::" + bridge.getDeviceName());
                        break;
                    case CONNECTEDBT: TactileDeviceStats.getInstance().setSerial("BT::" + bridge.getDeviceName());
                        break;
                }
                break;
            default:
                break;
        }
    }


    /**
     * This function evaluates only the available System Status messages.
     */
    public void evaluatePBMessageSystemStatus(MessageNano msg) {

        ProtocolSystemStatus.SystemStatus systemStatus = (ProtocolSystemStatus.SystemStatus) msg;

        LOG.log(Level.DEBUG, "SYSTEM_STATUS:\n" + systemStatus.toString());

        // type 0 carries everything; 2 battery, 3 hardware version, 4 firmware version
        if (systemStatus.type == 0 || systemStatus.type == 2) {
            TactileDeviceStats.getInstance().setBatterySOC(systemStatus.batterySOC);
            TactileDeviceStats.getInstance().setBatteryVoltage(systemStatus.batteryVoltage);
        }

        if (systemStatus.type == 0 || systemStatus.type == 3) {
            TactileDeviceStats.getInstance().setConnectedHardwareVersion(systemStatus.hwVersion);
        }

        if (systemStatus.type == 0 || systemStatus.type == 4) {
            TactileDeviceStats.getInstance().setConnectedFirmwareVersion(systemStatus.fwVersion);
        }

        // The vest reports its own id; a reply without one keeps the last
        if (!systemStatus.deviceID.equals("none")) {
            bridge.setDeviceName(systemStatus.deviceID);
        }

        switch (bridge.state) {
            case CONNECTEDUSB: TactileDeviceStats.getInstance().setSerial("USB::" + bridge.getDeviceName());
                break;
            case CONNECTEDBT: TactileDeviceStats.getInstance().setSerial("BT::" + bridge.getDeviceName());
                break;
        }

        // From now on evaluatePBMessageAPIAPPStatus returns at once, so system status is the only
        // source of the stats.
        hasReceivedSystemStatus = true;

        TactileDeviceStats.getInstance().printUpdate();
    }


}
