/*
 * Builds the single-action buzz patterns that are written to the device on connect and disconnect.
 * Both patterns use priority 1 and intensity 15 on the given status tactor; only the length
 * differs, 200 ms for connect and 750 ms for disconnect.
 */
package nl.selledor.hidcom;

import nl.selledor.ntp.proto.nano.ProtocolAction;
import nl.selledor.ntp.proto.nano.ProtocolBodyCoordinate;
import nl.selledor.ntp.proto.nano.ProtocolPattern;

public class CustomPatterns {

    public static ProtocolPattern.Pattern connectPattern(int statusTactor) {
        ProtocolPattern.Pattern connectPattern = new ProtocolPattern.Pattern();
        connectPattern.priority = 1;
        connectPattern.actions = buzz(statusTactor, 200, 15);
        return connectPattern;
    }

    public static ProtocolPattern.Pattern disconnectPattern(int statusTactor) {
        ProtocolPattern.Pattern disconnectPattern = new ProtocolPattern.Pattern();
        disconnectPattern.priority = 1;
        disconnectPattern.actions = buzz(statusTactor, 750, 15);
        return disconnectPattern;
    }

    /**
     * The tactor id goes into the displayID of a body coordinate, and the one action is wrapped in
     * a one-element array because a pattern holds an array of actions.
     */
    private static ProtocolAction.Action[] buzz(int tactorId, int durationMillis, int intensity) {
        ProtocolAction.Action[] actions = new ProtocolAction.Action[1];
        ProtocolAction.Action action = new ProtocolAction.Action();
        ProtocolBodyCoordinate.BodyCoordinate location = new ProtocolBodyCoordinate.BodyCoordinate();
        location.displayID = tactorId;
        action.location = location;
        action.duration = durationMillis;
        action.intensity = intensity;
        actions[0] = action;
        return actions;
    }
}
