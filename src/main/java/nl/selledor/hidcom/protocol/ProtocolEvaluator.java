package nl.selledor.hidcom.protocol;

import com.google.protobuf.nano.MessageNano;

import nl.selledor.hidcom.ComBridge;
import nl.selledor.hidcom.HIDCom;
import nl.selledor.ntp.proto.nano.ProtocolFileHandler;
import nl.selledor.ntp.proto.nano.ProtocolGNSSLocation;
import nl.selledor.ntp.proto.nano.ProtocolSensorCompass;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Consumer of decoded messages from ProtocolHandler's shared static stream. Each instance adds its
 * own subscription, so every instance built receives every message.
 */
class ProtocolEvaluator {
    private static final Logger LOG = Logger.getLogger(HIDCom.class);

    private ComBridge comBridge;

    ProtocolEvaluator(ComBridge comBridge) {
        this.comBridge = comBridge;
        ProtocolHandler.messages$.subscribe(msg -> evaluateNanoPBMessage(msg.msg(), msg.type()));
    }

    /**
     * Null arrives here when decoding failed and is dropped. The casts below depend on
     * HeaderPayloadMapping tying 31 to GNSSLocation and 32 to FileHandler; renumbering either
     * there makes these casts throw.
     */
    private void evaluateNanoPBMessage(MessageNano msg, int messageType) {
        if (msg == null)
            return;

        switch (messageType) {
            case 31:
                ProtocolGNSSLocation.GNSSLocation gnssLocation = (ProtocolGNSSLocation.GNSSLocation) msg;
                LOG.log(Level.DEBUG, gnssLocation.toString());
                break;
            case 28:
            // Status messages are accepted without further handling.
            case 13:
                break;
            case 32:
                LOG.log(Level.INFO, "received filehandler message");
                evaluatePBMessageFileHandler(msg);
                break;
            default:
                final Class clazz = msg.getClass();
                LOG.log(Level.INFO, "comBridge: Received an unknown protocol message. Message type: " + messageType
                        + " class: " + clazz.getName());
                LOG.log(Level.DEBUG, msg.toString());
                break;
        }
    }

    void evaluatePBMessageSensorCompass(MessageNano msg) {
        ProtocolSensorCompass.SensorCompass compassStat = (ProtocolSensorCompass.SensorCompass) msg;
        LOG.log(Level.DEBUG, "Compass data:");
        LOG.log(Level.DEBUG, " - Compass heading (deg):" + compassStat.compassHeading);
    }

    void evaluatePBMessageFileHandler(MessageNano msg) {
        comBridge.getProtoFileHandler().newMessage((ProtocolFileHandler.FileHandler) msg);
    }
}
