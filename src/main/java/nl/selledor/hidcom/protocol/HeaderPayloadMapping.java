/*
 * Maps each protocol message-type number to a protobuf nano message class and back, as one shared
 * instance. The constructor fills the map once. On receive, getMessageBasedOnMessageType turns a
 * header's type byte into an empty message of the mapped class. On send,
 * getMessageTypeBasedOnMessage finds the type byte for a message's class. Both lookups are
 * synchronized on the instance.
 */
package nl.selledor.hidcom.protocol;

import com.google.protobuf.nano.MessageNano;

import java.util.HashMap;
import java.util.Map;

import nl.selledor.ntp.proto.nano.ProtocolAction;
import nl.selledor.ntp.proto.nano.ProtocolApiAppStatus;
import nl.selledor.ntp.proto.nano.ProtocolFileHandler;
import nl.selledor.ntp.proto.nano.ProtocolGNSSLocation;
import nl.selledor.ntp.proto.nano.ProtocolLocation;
import nl.selledor.ntp.proto.nano.ProtocolMessageTypes;
import nl.selledor.ntp.proto.nano.ProtocolModifiedPattern;
import nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings;
import nl.selledor.ntp.proto.nano.ProtocolPattern;
import nl.selledor.ntp.proto.nano.ProtocolPredefinedPattern;
import nl.selledor.ntp.proto.nano.ProtocolRoute;
import nl.selledor.ntp.proto.nano.ProtocolSensorCompass;
import nl.selledor.ntp.proto.nano.ProtocolSystemSettings;
import nl.selledor.ntp.proto.nano.ProtocolSystemStatus;
import nl.selledor.ntp.proto.nano.ProtocolWaypoint;

public final class HeaderPayloadMapping {
  private static HeaderPayloadMapping INSTANCE = new HeaderPayloadMapping();
  /**
   * Keys are the ProtocolMessageTypes constants. A key put twice keeps one entry holding the last
   * class put. The reverse lookup relies on each class appearing under only one key.
   */
  private final Map<Integer, Class<? extends MessageNano>> headerPayloadMap = new HashMap<>();

  private HeaderPayloadMapping() {
    headerPayloadMap.put(ProtocolMessageTypes.WAYPOINT, ProtocolWaypoint.Waypoint.class);
    headerPayloadMap.put(ProtocolMessageTypes.API_APP_STATUS_OLD, ProtocolApiAppStatus.ApiAppStatus.class);
    headerPayloadMap.put(ProtocolMessageTypes.LOCATION, ProtocolLocation.Location.class);
    headerPayloadMap.put(ProtocolMessageTypes.ROUTE, ProtocolRoute.Route.class);
    headerPayloadMap.put(ProtocolMessageTypes.ACTION, ProtocolAction.Action.class);
    headerPayloadMap.put(ProtocolMessageTypes.PATTERN, ProtocolPattern.Pattern.class);
    headerPayloadMap.put(ProtocolMessageTypes.GNSS_LOCATION, ProtocolGNSSLocation.GNSSLocation.class);
    headerPayloadMap.put(ProtocolMessageTypes.NAVIGATIONAPPSETTINGS, ProtocolNavigationAppSettings.NavigationAppSettings.class);
    headerPayloadMap.put(ProtocolMessageTypes.SENSORCOMPASS, ProtocolSensorCompass.SensorCompass.class);
    headerPayloadMap.put(ProtocolMessageTypes.PREDEFINEDPATTERN, ProtocolPredefinedPattern.PredefinedPattern.class);
    headerPayloadMap.put(ProtocolMessageTypes.SYSTEMSTATUS, ProtocolSystemStatus.SystemStatus.class);
    headerPayloadMap.put(ProtocolMessageTypes.SYSTEMSETTINGS, ProtocolSystemSettings.SystemSettings.class);
    headerPayloadMap.put(ProtocolMessageTypes.WAYPOINT, ProtocolWaypoint.Waypoint.class);
    headerPayloadMap.put(ProtocolMessageTypes.FILEHANDLER, ProtocolFileHandler.FileHandler.class);
    headerPayloadMap.put(ProtocolMessageTypes.MODIFIED_PATTERN, ProtocolModifiedPattern.ModifiedPattern.class);
  }

  public static synchronized HeaderPayloadMapping getInstance() {
    return INSTANCE;
  }

  /**
   * Builds a new, empty instance through the class's no-argument constructor, ready to have
   * payload bytes merged in. An unmapped type throws IllegalArgumentException. A class that cannot
   * be instantiated yields null after its stack trace is printed, so callers must handle both
   * outcomes.
   */
  public synchronized MessageNano getMessageBasedOnMessageType(int messageType) {
    Class<? extends MessageNano> messageClass = headerPayloadMap.get(messageType);

    if (null != messageClass) {
      try {
        return messageClass.newInstance();
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    } else {
      throw new IllegalArgumentException("No message found for header id " + messageType);
    }

    return null;
  }

  /**
   * Scans the entries and matches on the exact class, so a subclass of a mapped class is not found
   * and throws IllegalArgumentException. The key is narrowed to a byte, so a type number of 200
   * comes back as -56.
   */
  public synchronized byte getMessageTypeBasedOnMessage(MessageNano message) {
    Class<? extends MessageNano> messageClass = message.getClass();

    for (Map.Entry<Integer, Class<? extends MessageNano>> entry : headerPayloadMap.entrySet()) {
      if (entry.getValue().equals(messageClass)) {
        return entry.getKey().byteValue();
      }
    }

    throw new IllegalArgumentException(
        "No header found for message of class " + messageClass.getSimpleName());
  }
}
