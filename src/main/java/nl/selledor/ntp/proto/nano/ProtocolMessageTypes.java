/*
 * Integer codes that identify message kinds, one constant per kind, with -1 meaning no kind.
 */
package nl.selledor.ntp.proto.nano;

public interface ProtocolMessageTypes {

    public static final int API_APP_STATUS_OLD = 13;
    public static final int PREDEFINEDPATTERN = 21;
    public static final int LOCATION = 22;
    public static final int SYSTEMSETTINGS = 23;
    public static final int NAVIGATIONAPPSETTINGS = 24;
    public static final int SENSORCOMPASS = 25;
    public static final int PATTERN = 26;
    public static final int ROUTE = 27;
    public static final int SYSTEMSTATUS = 28;
    public static final int WAYPOINT = 29;
    public static final int ACTION = 30;
    public static final int GNSS_LOCATION = 31;
    public static final int FILEHANDLER = 32;
    public static final int TIME = 33;
    public static final int TACAPP = 34;
    public static final int TACAPPSTATUS = 35;
    public static final int MODIFIED_PATTERN = 36;
    public static final int HOMINGAPPLOCATION = 37;
    /**
     * The _V2 codes form a separate block starting at 50, apart from the 13 to 37 range used
     * above.
     */
    public static final int LOCATION_V2 = 50;
    public static final int NAVIGATIONOPTIONS_V2 = 51;
    public static final int ROUTE_V2 = 52;
    public static final int WAYPOINT_V2 = 53;
    public static final int NAVIGATIONAPPSETTINGS_V2 = 54;
    /**
     * Negative, so it cannot collide with any of the positive codes above.
     */
    public static final int UNDEFINED = -1;

}
