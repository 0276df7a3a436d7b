/*
 * Runs a UDP request/reply server that turns each datagram into a text reply, either from a
 * command library, from built-in comma-separated commands, or by forwarding a framed
 * protocolBuffer message to the device through the ComBridge. run() binds the socket and loops on
 * receive with a one-second timeout, so it checks for interruption between packets, and answers
 * every received packet to its sender. checkCommando first offers the text to the command library
 * and only falls back to the built-in switch when that library returns null. Tactor states collect
 * in a list across several CHANGETACTORSTATE requests until EXECUTETACTORSTATES sends them as one
 * pattern or CLEARTACTORSTATES drops them. terminateUDPServer closes the socket, which makes a
 * waiting receive fail and ends the loop.
 */
package nl.selledor.hidcom.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.selledor.hidcom.ComBridge;
import nl.selledor.hidcom.HIDCom;
import nl.selledor.hidcom.Utils;
import nl.selledor.hidcom.protocol.ProtocolConstants;
import nl.selledor.hidcom.protocol.ProtocolWriter;
import nl.selledor.hidcom.sensor.Sensor;
import nl.selledor.hidcom.sensor.SensorHandler;
import nl.selledor.hidcom.tactile.TactileDeviceStats;
import nl.selledor.hidcom.tactile.patternHolder;
import nl.selledor.ntp.proto.nano.BodyPart;
import nl.selledor.ntp.proto.nano.ProtocolAction;
import nl.selledor.ntp.proto.nano.ProtocolBodyCoordinate;
import nl.selledor.ntp.proto.nano.ProtocolLocation;
import nl.selledor.ntp.proto.nano.ProtocolModifiedPattern;
import nl.selledor.ntp.proto.nano.ProtocolModifier;
import nl.selledor.ntp.proto.nano.ProtocolPattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * UDP server for HIDCom. Supports the plain text UDP commands and forwards
 * protocolBuffer messages to the device.
 */
public class UDPServer extends Thread {
	/**
	 * Logs under the HIDCom logger, so every message from this server appears with that logger's
	 * name and settings.
	 */
	private final static Logger LOG = Logger.getLogger(HIDCom.class);
	/**
	 * Size of the receive buffer, so a datagram longer than 2048 bytes is cut to that length
	 * before it is parsed.
	 */
	private final static int UDP_PACKAGE_SIZE = 2048;
	/**
	 * Receive timeout that bounds how long the loop can go without checking the interrupt flag.
	 */
	private final static int UDP_SOCKET_TIMEOUT = 1000; // in ms

	/**
	 * Starts true in the constructor, before run() is called, and turns false when the receive
	 * loop ends or a receive or send fails.
	 */
	private boolean running;
	/**
	 * Holds the reply most recently built for a packet; each packet replaces it.
	 */
	private byte[] sendData;
	/**
	 * Static, so it is shared by every instance: it holds the port to bind before run(), then the
	 * sender port of each packet, and is reset to 0 on termination.
	 */
	private static int udpPortNr = 0;
	/**
	 * Address of the sender of the latest packet, the target of its reply.
	 */
	private InetAddress IPAddress;

	private DatagramSocket wSocket;

	/**
	 * Null means no tactor states are pending; changeTactorState creates the list and
	 * executeTactorStates or clearTactorStates sets it back to null.
	 */
	private ArrayList<ProtocolAction.Action> tactorStateActions; // TODO: maybe
																	// move this
																	// out of
																	// udpServer

	private ComBridge communicationBridge;

	/**
	 * Contructor
	 *
	 */
	public UDPServer(ComBridge comBridge, String portNumber) {
		this.communicationBridge = comBridge;
		// A null, blank or "0" port selects 50000; any other text must be an integer, or parseInt
		// throws out of the constructor.
		if (portNumber != null && !portNumber.isEmpty() && !portNumber.trim().isEmpty() && !portNumber.trim().equals("0"))
			udpPortNr = Integer.parseInt(portNumber.trim());
		else
			udpPortNr = 50000;

		this.sendData = new byte[UDP_PACKAGE_SIZE];
		running = true;
		LOG.log(Level.INFO, "UDP API level: " + UDPCommands.UDPCommand.VERSION.getValue());
		LOG.log(Level.INFO, "UDP init ready [" + udpPortNr + "]");
	}

	/**
	 * Helper method to convert udpCommand and results into a single byte[]
	 * 
	 * @param command
	 * @param logLevel
	 * @param values
	 * @return
	 */
	private byte[] commandReturn(UDPCommands.UDPCommand command, Level logLevel, CharSequence... values) {
		// Builds the reply fields with the command's own text first, then the given values; an
		// empty value list gives just the command text.
		String[] allValues = new String[values.length + 1];
		allValues[0] = command.getValue();
		System.arraycopy(values, 0, allValues, 1, values.length);

		// For example a command whose text is X with values "-1" and "sensor not found" gives
		// "X,-1,sensor not found", encoded in the platform default charset.
		final String message = String.join(",", allValues);
		LOG.log(logLevel, "UDP command returning: " + message);
		return message.getBytes();
	}

	private byte[] commandReturn(UDPCommands.UDPCommand command, CharSequence... values) {
		return commandReturn(command, Level.INFO, values);
	}

	/**
	 * Translate basic UDP commands
	 *
	 * @param bytesIn
	 *            input from UDP socket
	 * @param length
	 *            number of valid bytes in bytesIn
	 * @return output to UDP socket
	 */
	public byte[] checkCommando(byte[] bytesIn, int length) {
		// Only the default branch leaves a value in result; every other branch returns straight
		// from the switch.
		byte[] result = null;

		// Decodes only the first length bytes, since the receive buffer is reused and may still
		// hold bytes from a longer earlier packet.
		String data = new String(bytesIn, 0, length);

		// Try lib dispatch
		final byte[] commandlibresult = tryDispatchCommandLib(data);
		// A non-null answer from the command library wins, so a built-in command with the same
		// name is never reached.
		if (commandlibresult != null)
			return commandlibresult;

		data = data.trim();
		if (data.isEmpty())
			data += "- emty -";

		// The command name is the text before the first comma, lower-cased and trimmed; the
		// newline check below only matters if trimming left one at the end.
		String incoming_commandname = data.split(",")[0].toLowerCase().trim();
		if (incoming_commandname.length() > 0 && incoming_commandname.charAt(incoming_commandname.length() - 1) == '\n') {
			incoming_commandname = incoming_commandname.substring(0, incoming_commandname.length() - 1);
		}

		// The loop has no break, so if two commands share the same text the last one in
		// declaration order is chosen; text that matches none stays EMPTY, which has no case and
		// falls into the default reply.
		UDPCommands.UDPCommand command = UDPCommands.UDPCommand.EMPTY;
		for (UDPCommands.UDPCommand testCommand : UDPCommands.UDPCommand.values()) {
			if (testCommand.getValue().equalsIgnoreCase(incoming_commandname)) {
				command = testCommand;
			}
		}

		// Most branches reply with the command's own text followed by the value; commands marked
		// not implemented reply "-1" with a reason and log at ERROR.
		switch (command) {
		case SERVERVERSION:
		case VERSION:
			return commandReturn(command, HIDCom.hidcomVersion);
		case XMLFILES:
			return commandReturn(command, getLoadedXMLFiles());
		case GETPATTERNS:
			return commandReturn(command, getLoadedXMLFiles());
		case TIME: {
			// Echoes the second field back, for example "time,1234" returns the command text
			// followed by ",1234"; without a second field it replies "-1".
			final String[] timeArgs = data.trim().split(",");
			if (timeArgs.length < 2)
				return commandReturn(command, "-1");
			String rcvMsg = timeArgs[1];
			return commandReturn(command, rcvMsg);
		}
		case CONNECTED:
			return commandReturn(command, checkSerialConnected());
		case FIRMWARE:
			return commandReturn(command, TactileDeviceStats.getInstance().getConnectedFirmwareVersion());
		case HARDWARE:
			return commandReturn(command, TactileDeviceStats.getInstance().getConnectedHardwareVersion());
		case BATTERYSTATUS:
			return commandReturn(command, TactileDeviceStats.getInstance().getBatterySOC());
		case BATTERYVOLTAGE:
			return commandReturn(command, TactileDeviceStats.getInstance().getBatteryVoltage());
		case PLAYPATTERN:
			return playPattern(data);
		case LOADPATTERN:
			return commandReturn(command, getLoadedXMLFiles());
		case STOPACTION:
			return commandReturn(command, Level.ERROR, "-1", "command not implemented");
		// Fires the given tactor with fixed values: no offset, 1000 ms duration and intensity 10.
		case TESTTACTOR: {
			final String[] testArgs = data.trim().split(",");
			if (testArgs.length < 2)
				return commandReturn(command, "-1");
			return commandReturn(command, activateSingleTactor(testArgs[1], "0", "1000", "10"));
		}
		// Needs exactly five fields, for example "activatetactor,3,0,500,80" for tactor 3, offset
		// 0 ms, 500 ms long at intensity 80; the reply holds the duration or "-1".
		case ACTIVATETACTOR:
			// Activation
			if (data.split(",").length == 5) {
				// Correct: command,nr,offset(msec),length(msec),intensity
				return commandReturn(command, activateSingleTactor(data.trim().split(",")[1], data.trim().split(",")[2],
						data.trim().split(",")[3], data.trim().split(",")[4]));
			} else {
				// Incorrect: missing argument, needs 5 arguments
				return commandReturn(command, "-1");
			}
		case SETUPSENSOR:
			return commandReturn(command, Level.ERROR, "-1", "command not implemented");
		case GETSENSORS:
			return commandReturn(command, SensorHandler.getInstance().getSensors());
		case REMOVESENSORS:
			return commandReturn(command, Level.ERROR, "-1", "command not implemented");
		case SETDATAMARKER:
			return commandReturn(command, SensorHandler.getInstance().setDataMarker());
		case GETNEWDATA:
			return getNewData(data);
		case GETBUFFERSTATUS:
			return getBufferStatus(data);
		case CHANGETACTORSTATE:
			return changeTactorState(data);
		case EXECUTETACTORSTATES:
			return executeTactorStates();
		case CLEARTACTORSTATES:
			return clearTactorStates();
		// Passes the raw bytes rather than the decoded text, because the protocolBuffer payload is
		// binary and must be copied unchanged.
		case PROTOCOLMESSAGE:
			return processPBMessage(bytesIn, length);
		// Any unmatched name, an empty packet included, is answered with the fixed bytes
		// "DEADBEEF".
		default: {
			LOG.log(Level.ERROR, "UDP Error: NC UDP - RECIEVED: " + incoming_commandname);
			result = "DEADBEEF".getBytes();
		}
		}
		return result;
	}

	/**
	 * Returns null to let checkCommando try its own commands: for empty input, or when the
	 * library's Dispatch returns null.
	 */
	private byte[] tryDispatchCommandLib(String data) {
		data = data.trim();
		if (data.length() == 0)
			return null;

		// A leading '!' or '?' is removed before dispatch and selects the older reply form that
		// repeats the command name.
		final char prefix = data.charAt(0);

		boolean traditional_udp_response = true;
		if (prefix != '!' && prefix != '?') {
			traditional_udp_response = false;
		} else {
			// Chop ! or ?
			data = data.substring(1);
		}
		// The library sees the trimmed text without the prefix character.
		String commandlib_response = this.communicationBridge.getCommandLib().Dispatch(data);
		if (commandlib_response == null)
			return null;

		// With a prefix, for example "?foo,1" answered "ok", the reply is "foo,ok\n"; without a
		// prefix the same request "foo,1" gets just "ok\n".
		if (traditional_udp_response) {
			final String commandname = data.split(",")[0];
			return (commandname + ',' + commandlib_response + '\n').getBytes();
		}
		return (commandlib_response + '\n').getBytes();
	}

	/**
	 * Changes the state of a tactor. The TactorStates have to be executed with
	 * the executeTactorState command. With this command only the state of
	 * one individual tactor can be set, leaving all the others untouched.
	 * 
	 * @param commandString
	 *            command,tactorNumber,intensity,length
	 * @return
	 */
	private byte[] changeTactorState(String commandString) {
		// Expects exactly command,tactorNumber,intensity,duration; any other field count is
		// refused before the pending list is touched.
		final String[] splitted = commandString.trim().split(",");
		if (splitted.length != 4)
			return commandReturn(UDPCommands.UDPCommand.CHANGETACTORSTATE, "-1", "expected three arguments");

		String tactorNumber = splitted[1];
		String intensity = splitted[2];
		String duration = splitted[3];

		// The fist tactor state for this pattern, initialize it
		if (tactorStateActions == null)
			tactorStateActions = new ArrayList<ProtocolAction.Action>();

		// By here the pending list exists, so even a request rejected for a bad number leaves an
		// empty non-null list behind.
		int duration_t = 0;
		int tactorNumber_t, intensity_t;
		try {
			tactorNumber_t = Integer.valueOf(tactorNumber.trim());
			intensity_t = Integer.valueOf(intensity.trim());
			duration_t = Integer.valueOf(duration.trim());
		} catch (NumberFormatException e) {
			// Any field that is not an integer rejects the whole request with "FALSE", and no
			// state is changed.
			return commandReturn(UDPCommands.UDPCommand.CHANGETACTORSTATE, "FALSE");
		}
		;
		boolean inList = false;

		// States are keyed by displayID; setting a tactor again overwrites its intensity and
		// duration in place, so each tactor holds at most one pending action.
		for (ProtocolAction.Action action : tactorStateActions) {
			if (action.location.displayID == tactorNumber_t) {
				action.intensity = intensity_t;
				action.duration = duration_t;
				inList = true;
			}
		}

		// New actions start at time 0, so every collected state plays at the same moment when
		// executed; the tactor number is used as displayID directly, without the lookup used by
		// activateSingleTactor.
		if (!inList) { // The tactor value hasn't been set before so it is
						// needed to create a new tactor state action
			ProtocolAction.Action action = new ProtocolAction.Action();
			action.starttime = 0;
			action.location = new ProtocolBodyCoordinate.BodyCoordinate();
			action.location.displayID = tactorNumber_t;
			action.intensity = intensity_t;
			action.duration = duration_t;
			tactorStateActions.add(action);
		}

		return commandReturn(UDPCommands.UDPCommand.CHANGETACTORSTATE, "TRUE");
	}

	/**
	 * The tactor state that have been set with 'changeTactorState' will be
	 * executed. Returns the numbers of tactors set
	 * 
	 * @return command,[numbers of tactors]
	 */
	private byte[] executeTactorStates() {
		// "NULL" means nothing was ever collected, unlike "0", which means an empty list left by a
		// rejected changeTactorState.
		if (tactorStateActions == null)
			return commandReturn(UDPCommands.UDPCommand.EXECUTETACTORSTATES, "NULL");

		Integer numberOfActions = tactorStateActions.size();

		// All pending actions go out as one pattern named "ts" at priority 1 without a device
		// acknowledgment; the reply is the action count, for example "3" for three tactors.
		if (numberOfActions >= 1) {
			// Build a pattern from the tactor states and send it
			ProtocolPattern.Pattern tempPattern = new ProtocolPattern.Pattern();
			tempPattern.actions = tactorStateActions.toArray(new ProtocolAction.Action[tactorStateActions.size()]);
			tempPattern.name = "ts";
			tempPattern.priority = 1; // max priority
			Boolean needsToBeAcked = false;
			this.communicationBridge.writePbMessage(tempPattern, needsToBeAcked);
			// Clearing after sending makes the next changeTactorState start a fresh set instead of
			// adding to the one already played.
			tactorStateActions = null;
			return commandReturn(UDPCommands.UDPCommand.EXECUTETACTORSTATES, numberOfActions.toString());
		} else {
			// TODO: should this fail?
			return commandReturn(UDPCommands.UDPCommand.EXECUTETACTORSTATES, "0");
		}
	}

	/**
	 * Clears the collected tactor states without executing them.
	 * 
	 * @return command,numbers of tactors
	 */
	private byte[] clearTactorStates() {
		// Replies with how many pending states were dropped, or 0 when none were ever collected.
		if (this.tactorStateActions == null)
			return commandReturn(UDPCommands.UDPCommand.CLEARTACTORSTATES, "0");

		Integer numberOfActions = this.tactorStateActions.size();
		this.tactorStateActions = null;
		return commandReturn(UDPCommands.UDPCommand.CLEARTACTORSTATES, Level.ERROR, numberOfActions.toString());
	}

	/**
	 * Plays a pattern
	 * <br/><br/>
	 * Syntax:<br/>
	 *   a) command,patternName[,invertHorizontal=BOOL][,invertVertical=BOOL][,circumferenceCoorOffset=INT][,verticalCoorOffset=INT][,horizontalAngleOffset=FLOAT][,displayID=INT][,bodyPart=BODYPART][,intensityIncrease=INT]<br/>
	 *   b) as a), plus latitude=DOUBLE,longitude=DOUBLE<br/>
	 *   c) as a), plus compassAngle=FLOAT<br/>
	 *   <br/>
	 *       BOOL     := true | false<br/>
	 *       BODYPART := name of a constant in BodyPart<br/>
	 * <br/><br/>
	 * Note on IGPS arguments: For IGPS arguments, the compassAngle syntax (c) is mutually exclusive 
	 * with the Latitude/Longitude syntax (b).
	 * 
	 * @param commandString
	 *            command,patternName[,name=value]...
	 * @return Length of the pattern [String]
	 */
	public byte[] playPattern(String commandString) {
		// Start time used only for the response-time log line after the message is written.
		final Long startTime = System.currentTimeMillis();
		final String[] commands = commandString.trim().split(",");
		// Field one is the pattern name; fields two onward must each be name=value, for example
		// "playpattern,wave,invertHorizontal=true,displayID=2".
		if (commands.length > 1 && commands[1].length() != 0) {
			String[] arguments = new String[0];
			if (commands.length > 2) {
				arguments = Arrays.copyOfRange(commands, 2, commands.length);
			}

			final Map<String, String> optionals = new HashMap<>();
			for (final String argument : arguments) {
				// "a=b=c" and "a=" both give a field count other than two, so either refuses the
				// whole command; a repeated name keeps its last value.
				String[] parts = argument.split("=");
				if (parts.length != 2) {
					return commandReturn(UDPCommands.UDPCommand.PLAYPATTERN, Level.ERROR, "-1",
							"Unable to parse argument \"" + argument + "\"");
				}
				String value = (parts.length > 1) ? parts[1].trim() : null;
				optionals.put(parts[0].trim(), value);
			}

			try {
				final String patternName = commands[1];
				final ProtocolPattern.Pattern pat = patternHolder.getInstance().getPattern(patternName);

				if (pat == null) {
					return commandReturn(UDPCommands.UDPCommand.PLAYPATTERN, Level.ERROR, "-1",
							"unable to find pattern \"" + patternName + "\"");
				}

				// Each recognized option name is added to parsed so that, after all options are
				// read, whatever remains in the map is reported as unknown.
				final Set<String> parsed = new HashSet<>();
				final List<ProtocolModifier.Modifier> modifiers = new ArrayList<>();

				ProtocolBodyCoordinate.BodyCoordinate offset = null;
				ProtocolLocation.Location location = null;

				final String OPTIONAL_INVERT_HORIZONTAL = "invertHorizontal";
				final String OPTIONAL_INVERT_VERTICAL = "invertVertical";
				final String OPTIONAL_CIRCUMFERENCE_OFFSET = "circumferenceCoorOffset";
				final String OPTIONAL_VERTICAL_OFFSET = "verticalCoorOffset";
				final String OPTIONAL_HORIZONTAL_ANGLE_OFFSET = "horizontalAngleOffset";
				final String OPTIONAL_LATITUDE = "latitude";
				final String OPTIONAL_LONGITUDE = "longitude";
				// Compass angle is mutually exclusive with latitude/longitude
				final String OPTIONAL_COMPASS_ANGLE = "compassAngle";
				final String OPTIONAL_DISPLAY_ID = "displayID";
				final String OPTIONAL_BODY_PART = "bodyPart";
				final String OPTIONAL_INTENSITY_INCREASE = "intensityIncrease";

				String value;
				// Boolean.valueOf does not throw: only "true", in any case, gives true and any
				// other text gives false.
				if ((value = optionals.get(OPTIONAL_INVERT_HORIZONTAL)) != null) {
					modifiers.add(new ProtocolModifier.Modifier().setInvertHorizontal(Boolean.valueOf(value)));
					parsed.add(OPTIONAL_INVERT_HORIZONTAL);
				}

				if ((value = optionals.get(OPTIONAL_INVERT_VERTICAL)) != null) {
					modifiers.add(new ProtocolModifier.Modifier().setInvertVertical(Boolean.valueOf(value)));
					parsed.add(OPTIONAL_INVERT_VERTICAL);
				}

				// The circumference, vertical, displayID and bodyPart options all fill one shared
				// BodyCoordinate, which becomes a single offset modifier.
				if ((value = optionals.get(OPTIONAL_CIRCUMFERENCE_OFFSET)) != null) {
					if (offset == null) {
						offset = new ProtocolBodyCoordinate.BodyCoordinate();
					}
					offset.circumferenceCoor = Integer.valueOf(value);
					parsed.add(OPTIONAL_CIRCUMFERENCE_OFFSET);
				}

				if ((value = optionals.get(OPTIONAL_VERTICAL_OFFSET)) != null) {
					if (offset == null) {
						offset = new ProtocolBodyCoordinate.BodyCoordinate();
					}
					offset.verticalCoor = Integer.valueOf(value);
					parsed.add(OPTIONAL_VERTICAL_OFFSET);
				}

				if ((value = optionals.get(OPTIONAL_DISPLAY_ID)) != null) {
					if (offset == null) {
						offset = new ProtocolBodyCoordinate.BodyCoordinate();
					}
					offset.displayID = Integer.valueOf(value);
					parsed.add(OPTIONAL_DISPLAY_ID);
				}

				if ((value = optionals.get(OPTIONAL_BODY_PART)) != null) {
					if (offset == null) {
						offset = new ProtocolBodyCoordinate.BodyCoordinate();
					}

					try {
						// Looks up a static int field of BodyPart whose name matches the value
						// exactly, case included; a name with no such field gives the "unknown
						// bodyPart" reply.
						offset.bodyPart = BodyPart.class.getDeclaredField(value).getInt(null);
					} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException
							| SecurityException e) {
						return commandReturn(UDPCommands.UDPCommand.PLAYPATTERN, Level.ERROR, "-1",
								"unknown bodyPart: " + value);
					}
					parsed.add(OPTIONAL_BODY_PART);
				}

				if ((value = optionals.get(OPTIONAL_HORIZONTAL_ANGLE_OFFSET)) != null) {
					modifiers.add(new ProtocolModifier.Modifier().setHorizontalAngleOffset(Float.valueOf(value)));
					parsed.add(OPTIONAL_HORIZONTAL_ANGLE_OFFSET);
				}

				// The exclusion check only looks for latitude, so compassAngle together with a
				// longitude alone reaches the longitude check below and is refused there for the
				// missing latitude.
				if ((value = optionals.get(OPTIONAL_COMPASS_ANGLE)) != null) {
					if (optionals.containsKey(OPTIONAL_LATITUDE)) {
						return commandReturn(UDPCommands.UDPCommand.PLAYPATTERN, Level.ERROR, "-1",
								"compassAngle and Latitude/Longitude are mutually exclusive");
					}
					modifiers.add(new ProtocolModifier.Modifier().setCompassAngle(Float.valueOf(value)));
					parsed.add(OPTIONAL_COMPASS_ANGLE);
				}

				// Latitude and longitude must come together and fill one Location, which becomes a
				// single location modifier.
				if ((value = optionals.get(OPTIONAL_LATITUDE)) != null) {
					if (!optionals.containsKey(OPTIONAL_LONGITUDE)) {
						return commandReturn(UDPCommands.UDPCommand.PLAYPATTERN, Level.ERROR, "-1",
								"latitude set but missing longitude");
					}
					if (location == null) {
						location = new ProtocolLocation.Location();
					}
					location.latitude = Double.valueOf(value);
					parsed.add(OPTIONAL_LATITUDE);
				}

				if ((value = optionals.get(OPTIONAL_LONGITUDE)) != null) {
					if (!optionals.containsKey(OPTIONAL_LATITUDE)) {
						return commandReturn(UDPCommands.UDPCommand.PLAYPATTERN, Level.ERROR, "-1",
								"longitude set but missing latitude");
					}
					if (location == null) {
						location = new ProtocolLocation.Location();
					}
					location.longitude = Double.valueOf(value);
					parsed.add(OPTIONAL_LONGITUDE);
				}

				if ((value = optionals.get(OPTIONAL_INTENSITY_INCREASE)) != null) {
					modifiers.add(new ProtocolModifier.Modifier().setIntensityIncrease(Integer.valueOf(value)));
					parsed.add(OPTIONAL_INTENSITY_INCREASE);
				}

				// The offset and location modifiers are added after all the single-value
				// modifiers, so the modifier order is fixed by this code and not by the order of
				// the arguments.
				if (offset != null) {
					modifiers.add(new ProtocolModifier.Modifier().setOffset(offset));
				}
				
				if (location != null) {
					modifiers.add(new ProtocolModifier.Modifier().setLocation(location));
				}

				// The key set is a view of the map, so removeAll also drops the parsed entries
				// from optionals; any left are names no branch above handled.
				final Set<String> keys = optionals.keySet();
				keys.removeAll(parsed);
				if (!keys.isEmpty()) {
					LOG.log(Level.ERROR, "UDP Start_Pattern : Unknown optional argument(s): " + keys);
					return commandReturn(UDPCommands.UDPCommand.PLAYPATTERN, Level.ERROR, "-1",
							"unknown argument(s): " + keys);
				}

				// Calculate the pattern length
				int patternLength = 0;
				// The pattern length is the latest end time over all actions, for example actions
				// at 0 ms for 200 ms and at 150 ms for 100 ms give 250; a pattern with no actions
				// gives 0.
				for (ProtocolAction.Action action : pat.actions) {
					if (patternLength < action.starttime + action.duration)
						patternLength = action.starttime + action.duration;
				}

				LOG.log(Level.INFO, "UDP playing pattern from: " + commandString);

				final Boolean needsToBeAcked = false;
				// Without modifiers the stored pattern is sent as it is; with any, it is wrapped
				// in a ModifiedPattern that carries the modifier list next to it, and neither is
				// acknowledged.
				if (modifiers.isEmpty()) {
					this.communicationBridge.writePbMessage(pat, needsToBeAcked);
				} else {
					ProtocolModifiedPattern.ModifiedPattern modifiedPattern = new ProtocolModifiedPattern.ModifiedPattern();
					modifiedPattern.pattern = pat;
					modifiedPattern.modifiers = modifiers.toArray(new ProtocolModifier.Modifier[0]);
					this.communicationBridge.writePbMessage(modifiedPattern, needsToBeAcked);
				}

				LOG.log(Level.INFO, "UDPServer: response time UDP including sending USB: "
						+ (System.currentTimeMillis() - startTime) + " ms");
				return commandReturn(UDPCommands.UDPCommand.PLAYPATTERN, String.valueOf(patternLength));
			} catch (IndexOutOfBoundsException e) {
				// One of the arguments could not be read
				return commandReturn(UDPCommands.UDPCommand.PLAYPATTERN, Level.ERROR, "-1");
			} catch (NumberFormatException e) {
				// One of the numeric arguments could not be parsed
				return commandReturn(UDPCommands.UDPCommand.PLAYPATTERN, Level.ERROR, "-1",
						"expected a number for one of the arguments");
			}
		} else { // Noting to play
			return commandReturn(UDPCommands.UDPCommand.PLAYPATTERN, Level.ERROR, "-1", "No pattern specified");
		}
	}

	/**
	 * returns the bufferStatus of the sensor buffer.
	 *
	 * @param commandString
	 *            command,sensorId
	 * @return current buffer status
	 */
	private byte[] getBufferStatus(String commandString) {
		// Needs exactly command,sensorId; "-1" replies separate a wrong field count, a non-numeric
		// id and an unknown sensor.
		final String[] splitted = commandString.trim().split(",");
		if (splitted.length != 2)
			return commandReturn(UDPCommands.UDPCommand.GETBUFFERSTATUS, "-1", "expected exactly one argument");

		Sensor sensor = null;
		try {
			// A numeric id that SensorHandler does not know gives a null sensor, handled after the
			// try.
			final int sensorId = Integer.valueOf(commandString.trim().split(",")[1]);
			sensor = SensorHandler.getInstance().getSensor(sensorId);
		} catch (NumberFormatException e) {
			return commandReturn(UDPCommands.UDPCommand.GETBUFFERSTATUS, "-1", "expected sensorId to be a number");
		}

		if (sensor == null)
			return commandReturn(UDPCommands.UDPCommand.GETBUFFERSTATUS, "-1", "sensor not found");

		return commandReturn(UDPCommands.UDPCommand.GETBUFFERSTATUS,
				String.valueOf(sensor.getBufferStatus()));
	}

	/**
	 * Get new data from sensor from defined offset
	 *
	 * @param sensorID
	 * @return data after offset from given sensor
	 */
	private byte[] getNewData(String sensorID) {
		// Needs exactly two comma-separated fields, the command and a sensor id.
		if (sensorID.split(",").length != 2) { // check number of arguments
			return commandReturn(UDPCommands.UDPCommand.GETNEWDATA, Level.ERROR, "-1",
					"incorrect number of arguments. Should be one.");
		}
		byte[] data;
		try {
			// Reads the sensor's samples since the last data marker using the handler's sample
			// count, sample time and marker; any exception, such as a non-numeric id or a null
			// sensor, is answered "sensor not found".
			data = SensorHandler.getInstance()
					.getSensor(Integer.valueOf(sensorID.trim().split(",")[1]))
					.getBufferValues(SensorHandler.getInstance().getNumberOfSamplesAfterLastMarker(),
							SensorHandler.getInstance().getSampleTime(), SensorHandler.getInstance().getLastMarker());
		} catch (Exception e) {
			return commandReturn(UDPCommands.UDPCommand.GETNEWDATA, Level.ERROR, "-1", "sensor not found");
		}

		return commandReturn(UDPCommands.UDPCommand.GETNEWDATA, new String(data));
	}

	/**
	 * Activate a single tactor
	 * 
	 * @param tactorID
	 * @param offset
	 * @param duration
	 *            (ms)
	 * @param intensity
	 * @return 'duration'
	 */
	public String activateSingleTactor(String tactorID, String offset, String duration, String intensity) {
		// Builds a pattern of one action at priority 1 and sends it without acknowledgment; any
		// field that is not an integer makes it return "-1" and nothing is sent.
		try {
			final ProtocolPattern.Pattern singleActionPattern = new ProtocolPattern.Pattern();
			singleActionPattern.name = "singleAction";
			singleActionPattern.priority = 1; // max priority

			final ProtocolAction.Action singleAction = new ProtocolAction.Action();
			singleAction.duration = Integer.parseInt(duration);
			singleAction.intensity = Integer.parseInt(intensity);
			singleAction.location = new ProtocolBodyCoordinate.BodyCoordinate();
			// The tactor number goes through the pattern holder's lookup table to get the
			// displayID, so the number given by the client is not the device display ID itself; an
			// IndexOutOfBoundsException here also ends in "-1".
			singleAction.location.displayID = patternHolder.getInstance()
					.getLUTValue(Integer.parseInt(tactorID));
			singleAction.starttime = Integer.parseInt(offset);

			singleActionPattern.actions = new ProtocolAction.Action[] { singleAction };

			final Boolean needsToBeAcked = false;
			
			communicationBridge.writePbMessage(singleActionPattern, needsToBeAcked);
			// Returns the duration text exactly as received, so "0500" comes back as "0500" and
			// not as "500".
			return duration;
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
			return "-1";
		}
	}

	/**
	 * check if usb connected
	 * 
	 * @return the device serial if connected, otherwise "Not connected"
	 */
	private String checkSerialConnected() {
		if (communicationBridge.isConnected()) {
			return TactileDeviceStats.getInstance().getSerial();
		} else
			return "Not connected";
	}

	/**
	 * Give a list of loaded xml fils.
	 * 
	 * @return
	 */
	public String getLoadedXMLFiles() {
		// Replies "-1" when no XML file details are loaded, otherwise the details joined with
		// commas, for example "a.xml,b.xml".
		String send = "-1";

		List<String> test = patternHolder.getInstance().getXMLFileDetails();
		LOG.log(Level.INFO, test.toString());

		if (test.size() > 0) {
			send = "";
			send += test.get(0);
			for (int i = 1; i < test.size(); i++) {
				send += "," + test.get(i);
			}
		}

		LOG.log(Level.INFO, "GetXMLFiles: " + send);

		return send;
	}

	/**
	 * main method for UDPserver
	 */
	@Override
	public void run() {

		DatagramPacket wPacket = null;
		byte[] wBuffer = null;

		wBuffer = new byte[UDP_PACKAGE_SIZE];

		// Address reuse must be set before bind to take effect, which is why the socket is created
		// unbound and bound afterwards.
		try {
			this.wSocket = new DatagramSocket(null);
			this.wSocket.setReuseAddress(true);
			this.wSocket.bind(new InetSocketAddress(udpPortNr));
			this.wSocket.setSoTimeout(UDP_SOCKET_TIMEOUT);
			LOG.log(Level.INFO,
					"UDP: server at " + Integer.toString(this.wSocket.getLocalPort()) + " / " + udpPortNr);
		} catch (SocketException se) {
			LOG.log(Level.ERROR, "UDP Server: Could not open the socket: \n" + se.getMessage() + "\n");
			// On a failed open the interrupt flag is set, so the first Thread.interrupted() check
			// exits the loop before receive is ever called.
			Thread.currentThread().interrupt();
		}

		// start server
		boolean timeout = false;

		// Thread.interrupted() also clears the flag, so each interrupt stops the loop once.
		while (!Thread.interrupted()) {

			timeout = false;
			// The same buffer is reused for every packet; checkCommando gets the packet length so
			// bytes left from an earlier, longer packet are ignored.
			wPacket = new DatagramPacket(wBuffer, wBuffer.length);

			// SocketTimeoutException is a kind of IOException, so it must be caught first; a
			// timeout just starts the next round, which is how the loop notices an interrupt
			// within about a second.
			try {
				this.wSocket.setSoTimeout(UDPServer.UDP_SOCKET_TIMEOUT);
				this.wSocket.receive(wPacket);

			} catch (SocketTimeoutException ste) {
				// no packet within the timeout, poll again
				timeout = true;
			} catch (IOException ioe) {
				// Any other receive failure, including the one caused when terminateUDPServer
				// closes the socket, ends the loop.
				LOG.log(Level.ERROR, "UDP Server: IOException");
				Thread.currentThread().interrupt();
				running = false;
				// nothing was received, so nothing is answered
				break;
			}

			if (!timeout) {
				// The reply goes back to the address and port the packet came from; the static
				// port field is overwritten with the sender's port, which does not change the port
				// the socket is bound to.
				this.IPAddress = wPacket.getAddress();
				UDPServer.udpPortNr = wPacket.getPort();

				// Every received packet gets exactly one reply, even unknown commands, which get
				// "DEADBEEF".
				sendData = checkCommando(wPacket.getData(), wPacket.getLength());
				DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress,
						UDPServer.udpPortNr);

				try {
					this.wSocket.send(sendPacket);
				} catch (IOException ex) {
					// A failed send marks the server stopped and sets the interrupt flag, so the
					// loop ends at its next check.
					running = false;
					LOG.log(Level.ERROR, "UDP Error: UDP sending failed");
					Thread.currentThread().interrupt();
				}
			}
		}
		LOG.log(Level.INFO, "UDP Server: From while loop");

		// Closing happens on the server thread too, so the socket is released even when the loop
		// ended on its own failure rather than through an outside stop.
		running = false;
		terminateUDPServer();
	}

	/**
	 * Closes the socket, which also ends a receive that is waiting. Both the stopping thread and
	 * the server's own thread call this, one after the other.
	 */
	public synchronized void terminateUDPServer() {

		// The null check lets a second call, made after the socket has been closed and cleared,
		// pass without error.
		if (this.wSocket != null) {
			if (this.wSocket.isConnected())
				this.wSocket.disconnect();
			this.wSocket.close();
		}

		// Clearing the socket, sender address and port keeps nothing from the finished session;
		// the port is static, so this reset reaches every instance.
		this.wSocket = null;
		IPAddress = null;
		udpPortNr = 0;
		LOG.log(Level.INFO, "UDP Server: Stopped");
	}

	/**
	 * Wraps the incoming protocolBuffer message in a device header and sends it
	 * 
	 * @param commandInAsByteArray
	 * @param length
	 * @return
	 */
	private byte[] processPBMessage(byte[] commandInAsByteArray, int length) {
		// Position just past the first comma, assuming the incoming command name has the same
		// length as the PROTOCOLMESSAGE text; the byte there is read as the raw message type, not
		// parsed as a number.
		final int commandLength = UDPCommands.UDPCommand.PROTOCOLMESSAGE.getValue().length() + 1;
		// log the incoming message as string
		byte[] incommingStringAsBytes = new byte[length];
		System.arraycopy(commandInAsByteArray, 0, incommingStringAsBytes, 0, length);
		LOG.log(Level.INFO, "incomming as string: " + new String(incommingStringAsBytes));

		// Split the incoming:
		// command,messageType,needsToBeAcked,PBmessageAsByte[]
		byte[] incomming = new byte[length];
		System.arraycopy(commandInAsByteArray, 0, incomming, 0, length);
		LOG.log(Level.INFO, "incomming as byte[]: " + Utils.bytesToHex(incomming));

		// The limit of 4 keeps any commas inside the binary payload from splitting it further;
		// expected form is command,messageType,needsToBeAcked,payload.
		String[] commandInAsStringArray = new String(incomming).split(",", 4);
		if (commandInAsStringArray.length != 4) {
			return commandReturn(UDPCommands.UDPCommand.PROTOCOLMESSAGE, Level.ERROR,
					"Expected 4 arguments: " + UDPCommands.UDPCommand.PROTOCOLMESSAGE.getValue()
							+ ",messageType,needToBeAckedAsBooleanInText,PBmessageAsByte[]");
		}

		// determ the start of the protocolBuffer massage
		int startOfPb = commandInAsStringArray[0].length() + commandInAsStringArray[1].length()
				+ commandInAsStringArray[2].length() + 3; // +3 for the ',' between
		// string segments
		int pbLength = length - startOfPb;
		// The payload start is the three text fields plus their three commas, for example a
		// 1-character type and "true" after a command name N characters long start at N+8; this
		// relies on each of those fields decoding to one character per byte.
		if (pbLength < 0 || commandLength >= length) {
			return commandReturn(UDPCommands.UDPCommand.PROTOCOLMESSAGE, Level.ERROR, "-1",
					"malformed message");
		}
		// set up the new command
		byte[] command = new byte[pbLength + ProtocolConstants.HEADER_SIZE]; // add the header
		// The payload is copied behind a gap of HEADER_SIZE bytes that the following steps fill
		// with signature, type, length and acknowledgment index.
		System.arraycopy(incomming, startOfPb, command, ProtocolConstants.HEADER_SIZE, pbLength); // copy the pb part
		LOG.log(Level.INFO, "command as byte[]: " + Utils.bytesToHex(command));

		// get MessageTyp from the byte following the command name
		int messageTyp = incomming[commandLength];
		LOG.log(Level.INFO, "MessageTyp: " + messageTyp);

		// determ if the message send via USB needs to be ACKed
		Boolean needsToBeAcked = false;
		try {
			// Only "true", in any case, asks for an acknowledgment; any other text leaves it
			// false.
			needsToBeAcked = Boolean.valueOf(commandInAsStringArray[2].trim());
		} catch (Exception e) {
		}
		LOG.log(Level.INFO, "NeedsToBeAcked: " + needsToBeAcked);

		// set the header signature
		for (int i = 0; i < ProtocolConstants.HEADER_SIG_COUNT; i++)
			command[ProtocolConstants.HEADER_SIG_POSITION + i] = ProtocolConstants.HEADER_SIG_VALUE;

		// set MessageTyp
		command[ProtocolConstants.SUB_HEADER_TYPE_POSITION] = (byte) messageTyp;

		// TODO: check this for problems with bigger messages
		// set MessageSize
		command[ProtocolConstants.SUB_HEADER_LENGTH_HIGH_BYTE_POSITION] = (byte) ((command.length - ProtocolConstants.HEADER_SIZE >> 8) & 0xff); // most significant (MSB)
		// The payload length is stored big-endian over two bytes, for example 300 bytes gives 0x01
		// in the high byte and 0x2C in the low byte.
		command[ProtocolConstants.SUB_HEADER_LENGTH_LOW_BYTE_POSITION] = (byte) ((command.length - ProtocolConstants.HEADER_SIZE) & 0xff); // least significant (LSB)

		// set the ACK message index
		if (needsToBeAcked) {
			// Each acknowledged message gets the next index from ProtocolWriter, of which only the
			// low 8 bits go in the header, and the whole framed message is registered with the
			// protocol handler under that index.
			int ackIndex = ProtocolWriter.incrementAckIndex();
			command[ProtocolConstants.SUB_HEADER_ACK_POSITION] = (byte) ackIndex;
			this.communicationBridge.getProtocolHandler().addAckMessage(ackIndex, command);
		} else {
			command[ProtocolConstants.SUB_HEADER_ACK_POSITION] = ProtocolConstants.HEADER_ACK_DEFAULT_VALUE; // message doesn't need to be ACK
		}

		// The reply reports the count returned by sendDataBytes after "OKE".
		int finalLength = this.communicationBridge.sendDataBytes(command);

		return commandReturn(UDPCommands.UDPCommand.PROTOCOLMESSAGE, "OKE",
				"bytesWritten: " + finalLength);
	}

	/**
	 * True from construction until the receive loop ends, so it is already true before run()
	 * starts.
	 */
	public boolean getIsRunning() {
		return this.running;
	}

	/**
	 * Handles the incomming file commands.
	 * 
	 * @param command
	 *            command aka function that need te be used.
	 * @param argument
	 *            list of values for the command
	 */
	public void fileHandlerCommand(String command, String argument) {
		// File commands are not handled here; the command and its argument go unchanged to the
		// bridge's proto file handler.
		this.communicationBridge.getProtoFileHandler().incomingUDPCommand(command, argument);
	}
}
