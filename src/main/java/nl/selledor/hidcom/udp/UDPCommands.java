/*
 * Maps each command constant to the fixed text sent for it, read back through getValue. Most texts
 * start with ? or !, grouped above by area; VERSION and EMPTY start with neither, and EMPTY's text
 * is the empty string.
 */
package nl.selledor.hidcom.udp;

public class UDPCommands {

	public static enum UDPCommand {
		SERVERVERSION("?getserverversion"),
		XMLFILES("?xmlfiles"),
		GETPATTERNS("?getpatterns"),
		TIME("!time"),
		
		CONNECTED("?isconnected"),
		FIRMWARE("?getfirmwareversion"),
		HARDWARE("?gethardwareversion"),
		BATTERYSTATUS("?getbatterystatus"),
		BATTERYVOLTAGE("?getbatteryvoltage"),
		PLAYPATTERN("!playpattern"),
		LOADPATTERN("!loadpattern"),
		STOPACTION("!stop"),
		TESTTACTOR("!testtactor"),	

		ACTIVATETACTOR("!activatetactor"),
		SETUPSENSOR("!setupsensor"),
		GETSENSORS("?getsensors"),
		REMOVESENSORS("!removesensor"),
		SETDATAMARKER("!setdatamarker"),
		GETNEWDATA("!getnewdata"),
		GETBUFFERSTATUS("?getbufferstatus"),
		
		CHANGETACTORSTATE("!changetactorstate"),
		EXECUTETACTORSTATES("!executetactorstates"),
		CLEARTACTORSTATES("!cleartactorstates"),
		
		PROTOCOLMESSAGE("!pbmessage"),
		
		VERSION("V5"),
		EMPTY("");

		private final String stringCommand;

		UDPCommand(String stringCommand) {
			// Trimming means getValue returns the text without surrounding whitespace, however a
			// constant's string is written.
			this.stringCommand = stringCommand.trim();
		}
		
		public String getValue() {
			return stringCommand;
		}
	}
	
}
