/*
 * Receives decoded messages from ProtocolHandler's stream and acts on them by type. Subscribing in
 * the constructor makes each published pair reach evaluateNanoPBMessage on the publishing thread.
 * GNSS locations are logged, and system status and old app status are ignored. File-handler
 * messages go to the bridge's file handler, and any other type is only logged.
 */
package nl.selledor.hidcom.protocol;

import com.google.protobuf.nano.MessageNano;

import nl.selledor.hidcom.ComBridge;
import nl.selledor.hidcom.HIDCom;
import nl.selledor.ntp.proto.nano.ProtocolFileHandler;
import nl.selledor.ntp.proto.nano.ProtocolGNSSLocation;
import nl.selledor.ntp.proto.nano.ProtocolMessageTypes;
import nl.selledor.ntp.proto.nano.ProtocolSensorCompass;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class ProtocolEvaluator {
    private static final Logger LOG = Logger.getLogger(HIDCom.class);

    private ComBridge comBridge;

    ProtocolEvaluator(ComBridge comBridge) {
        this.comBridge = comBridge;
        // The stream is static, so each constructed evaluator adds one more subscriber, and each
        // message is evaluated once per instance.
        ProtocolHandler.messages$.subscribe(msg -> evaluateNanoPBMessage(msg.msg(), msg.type()));
    }

    /**
     * Null arrives here when decoding failed and is dropped. The casts below depend on
     * HeaderPayloadMapping tying GNSS_LOCATION to GNSSLocation and FILEHANDLER to FileHandler;
     * mapping either to another class there makes these casts throw.
     */
    private void evaluateNanoPBMessage(MessageNano msg, int messageType) {
        if (msg == null)
            return;

        switch (messageType) {
            case ProtocolMessageTypes.GNSS_LOCATION:
                ProtocolGNSSLocation.GNSSLocation gnssLocation = (ProtocolGNSSLocation.GNSSLocation) msg;
                LOG.log(Level.DEBUG, gnssLocation.toString());
                break;
            case ProtocolMessageTypes.SYSTEMSTATUS:
            case ProtocolMessageTypes.API_APP_STATUS_OLD:
                break;
            case ProtocolMessageTypes.FILEHANDLER:
                LOG.log(Level.INFO, "received filehandler message");
                evaluatePBMessageFileHandler(msg);
                break;
            default:
                LOG.log(Level.INFO, "comBridge: Received an unknown protocol message. Message type: " + messageType
                        + " class: " + msg.getClass().getName());
                LOG.log(Level.DEBUG, msg.toString());
                break;
        }
    }

    /**
     * The cast requires a SensorCompass; any other message class throws ClassCastException.
     */
    void evaluatePBMessageSensorCompass(MessageNano msg) {
        ProtocolSensorCompass.SensorCompass compassStat = (ProtocolSensorCompass.SensorCompass) msg;
        LOG.log(Level.DEBUG, "Compass data:");
        LOG.log(Level.DEBUG, " - Compass heading (deg):" + compassStat.compassHeading);
    }

    /**
     * Hands the message to the file handler owned by the ComBridge given at construction.
     */
    void evaluatePBMessageFileHandler(MessageNano msg) {
        comBridge.getProtoFileHandler().newMessage((ProtocolFileHandler.FileHandler) msg);
    }
}
