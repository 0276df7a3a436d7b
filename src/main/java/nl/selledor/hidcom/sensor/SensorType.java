package nl.selledor.hidcom.sensor;

/** Entity enum class for creating all available sensortypes
 * from the class **Sensor**
 */

public enum SensorType {
	/**
	 * The short codes are what toString returns and what get matches against.
	 */
	COMPASS ("COMP"),	    GPS ("GPS"), ACCELEROMETER("XYZ"), 		RESISTANCE("R"), CAPACITANCE("C");
	
	private final String type;
	
	SensorType(String _type) { 
		type = _type;
	}
	
    @Override
    public String toString() {
        return type;
    }
    
    /**
     * Matches the short code, ignoring case, not the constant name. "xyz" gives ACCELEROMETER; no
     * match gives null.
     */
    public static SensorType get(String str) {
        for (SensorType en : values()) {
            if (en.toString().equalsIgnoreCase(str)) {
                return en;
            }
        }
        return null;
    }
}
