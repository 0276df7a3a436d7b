package nl.selledor.hidcom.sensor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.selledor.hidcom.HIDCom;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SensorHandler 
{	
	private static final Logger LOG = Logger.getLogger(HIDCom.class);
	/** All connected sensors by id */
	private HashMap<Integer,Sensor> activatedSensors;
	
	/** Life time stamp of the HIDCOM */
	private long lastSensorsLifeTime;	//! Life time
	
	/** Keep track of the last marker so we can calculate the elapsed time when a new marker is set */
	private long LastMarker;
	/** Keep track of new incomming datamarker */
	private long CurMarker;
	/** Keep track over how many incomming data (counter) samples etc (for statistical purpose) */
	private int flushedNumberOfDataSamples ;	
	/** Number of samples after the last marker set */
	private int numberOfSamplesAfterLastMarker = 0;
	/** samples time after the last marker set */
	private float 	sampleTime;
	
	/**
	 * The holder class is initialised on the first getInstance call. JVM class initialisation
	 * makes the single instance creation happen once.
	 */
	private static class InstanceHolder
	{
	    private static final SensorHandler INSTANCE = new SensorHandler();
	}
	
	public static SensorHandler getInstance()
	{
	    return InstanceHolder.INSTANCE;
	}
	
	private SensorHandler( ){
		flushedNumberOfDataSamples = 0;
		LastMarker  = System.currentTimeMillis();
		CurMarker 	= System.currentTimeMillis();
		activatedSensors = new HashMap<Integer,Sensor>();
	}
	
	/** Add a new sensor to the sensorlist
	 * !!This will also clear the buffers of all sensors in the list!!
	 * Function will also reset the time
	 * @param id
	 * @param newsensor instance from sensor class
	 * @return boolean.
	 */
	public boolean addSensor(int id, Sensor newsensor){
		// An existing sensor with the same id is replaced.
		activatedSensors.put(id, newsensor);
		LOG.log(Level.INFO,"New sensor added (" + id + "/" + newsensor + ")");
		LOG.log(Level.INFO,getSensors());
		
		// Restarts the lifetime at zero. All later flush timestamps and getLifetime are measured
		// from here.
		lastSensorsLifeTime = System.currentTimeMillis();	// New sensor is added reset the time
		// The next marker measures from here too, as the sample count starts again below.
		LastMarker = CurMarker = lastSensorsLifeTime;
		// Clear buffer of all sensors
		for (Map.Entry<Integer, Sensor> entry : activatedSensors.entrySet())
		{					 
		     // Clearing every sensor keeps buffered samples consistent with the restarted
		     // lifetime.
		     entry.getValue().clearSensorBuffer();
		}
		flushedNumberOfDataSamples = 0;
		return true;
	}
	
	/** Remove a sensor from the sensorlist
	 * @param id
	 * @return boolean.
	 */
	public boolean RemoveSensor(int id){
		if(activatedSensors.containsKey(id) ){		// Check if sensor exist
			activatedSensors.remove(id);
			LOG.log(Level.INFO,"Sensor removed (" + id +")");
			return true;
		}
		return false;
	}
	
	/** Add new data to all sensor buffers 
	 */
	public void flushNewSensorData(){
		// Cycle trough all sensors in the sensorlist
		for (Map.Entry<Integer, Sensor> entry : activatedSensors.entrySet()){					 
		     // Before any addSensor the lifetime start is 0, but then the map is empty and this
		     // loop does not run.
		     entry.getValue().flushNewValue( (System.currentTimeMillis() - lastSensorsLifeTime) );
		}
		// Counted per flush, not per sensor, and also when no sensors are present.
		flushedNumberOfDataSamples++;
	}
	
	/** Return the complete sensor with given ID! 
	 */
	public Sensor getSensor(int id){
		if(activatedSensors.containsKey(id) ){		// Check if sensor exist
			return activatedSensors.get(id);
		}else{
			LOG.log(Level.ERROR,"Couldn't find Sensor with id: " + id);
		} 
		// Callers must handle null for an unknown id.
		return null;	// RE that sensor is not there
		
	}
	
	/** Return all available sensor
	 * 
	 */
	public String getSensors(){
		Iterator<Map.Entry<Integer, Sensor>> it = activatedSensors.entrySet().iterator();
		// Cycle trough all sensors in the sensorlist
		String sensors = "";
		while (it.hasNext()) {
			Map.Entry<Integer, Sensor> pairs = it.next();
			sensors = sensors + "[" + pairs.getKey() + "," +pairs.getValue().getSensorType() + ",";
			sensors = sensors + pairs.getValue().getBufferSize() + "," + pairs.getValue().getSensorAddress() + "]";		
		}
		return sensors;
	}
	
	/** Setdata marker with the current time, calculate the last timestamp which was set and return result
	 * 
	 */
	public String setDataMarker(){
		// Markers are absolute epoch milliseconds; only getLastMarker turns one into
		// lifetime-relative time.
		LastMarker = CurMarker;					// Save the new timestamp as old marker
		CurMarker  = System.currentTimeMillis();// Marker to mark new data events
		Long timeDiffMarkers = (CurMarker-LastMarker);	// Difference between markers
		// Saved before the flush count is reset below.
		numberOfSamplesAfterLastMarker = flushedNumberOfDataSamples;
		// Average milliseconds per flush between the two markers. Example: 1000 ms over 50 flushes
		// gives 20.0. With no flushes the float division yields Infinity, or NaN when the
		// difference is also 0.
		sampleTime = ((float) timeDiffMarkers/(float) flushedNumberOfDataSamples);
		LOG.log(Level.INFO,"New data marker set with time diff: " + timeDiffMarkers + " with " + numberOfSamplesAfterLastMarker + " new incomming data sampels - time diff " + sampleTime);
		flushedNumberOfDataSamples = 0;
		return String.valueOf(timeDiffMarkers);
	}
	
	public int getNumberOfSamplesAfterLastMarker() {
		return numberOfSamplesAfterLastMarker;
	}
	
	public float getSampleTime(){
		return sampleTime;
	}
	
	/** Return life time of the HIDCom in milliseconds
	 */
	public int getLifetime() {
		// The long difference is narrowed to int and stays positive only up to about 24.8 days.
		return (int) (System.currentTimeMillis() - lastSensorsLifeTime);
	}
	
	/** Return the time stamp of the current data marker
	 */
	public Long getCurMarker() {
		return CurMarker;
	}
	
	/** Return the last data marker relative to the HIDCom life time
	 */
	public int getLastMarker() {
		return (int) (LastMarker - lastSensorsLifeTime);
	}
	
	/** Return number of active connected sensors to the sensorhandler
	 */
	public int getNumberOfConnectedSensors() {
		return activatedSensors.size();
	}
	
	/** Return true if a sensor with the given id is added
	 * 
	 * @param id
	 */
	public boolean getSensorEnabled(int id) {
		return activatedSensors.containsKey(id);
	}
}
