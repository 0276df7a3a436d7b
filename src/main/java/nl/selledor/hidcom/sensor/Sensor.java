package nl.selledor.hidcom.sensor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import nl.selledor.hidcom.HIDCom;

import org.apache.commons.collections15.buffer.CircularFifoBuffer;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/***
 * Sensor entity class
 * 
 * A sensor has four entities and will be added to the SensorHandler (sensorlist)
 * 1. A type by which you can identify where the sensor should be connected to
 * 2. A buffer
 * 3. A address
 * 4. Counter and timer
 */

public class Sensor {
	private static final Logger LOG = Logger.getLogger(HIDCom.class);
	private boolean DEBUG = false; 
	
	/** 1. Type of the sensor which can be distinct from resistant etc -> restype */	
	private SensorType	type;
	/** 3. Sensor address used on the receiver side to identify the sensor */
	private int 	 	sensorAddress;
	/** 2. Buffersize - Amount of measurements held in memory -> buffersize */
	private int			bufferSize;
	
	/** 4a Circular Fifo Buffer for holding the sample counters */
	private CircularFifoBuffer<Integer> bufCounter;

	/** Circular Fifo Buffer for holding all Integer sensordata */
	private CircularFifoBuffer<Integer>	buf;
	/** Circular Fifo Buffer for holding all Float X sensordata */
	private CircularFifoBuffer<Float>	bufX;
	/** Circular Fifo Buffer for holding all Float Y sensordata */
	private CircularFifoBuffer<Float>	bufY;
	/** Circular Fifo Buffer for holding all Float Z sensordata */
	private CircularFifoBuffer<Float>	bufZ;
	
	/** 4b timer to save the timestamp of the measurement -> timerbuf */
	private CircularFifoBuffer<Integer> sampleTimer;
	
	/** 5 Counter variable to be added with local data -> countermax*/
	private int counterBuf;
	/** 6a local buffer to hold Integer data temporarily before adding them in to the Buffer -> sensorValueBuf */
	private int sensorValueBuf;
	/** 6b local buffer to hold Float X data temporarily before adding them in to the Buffer -> sensorValueBufX */
	private float  sensorValueXBuf;
	/** 6c local buffer to hold Float Y data temporarily before adding them in to the Buffer -> sensorValueBufY */
	private float  sensorValueYBuf;
	/** 6d local buffer to hold Float Z data temporarily before adding them in to the Buffer -> sensorValueBufZ */
	private float  sensorValueZBuf;
	
	// Constructor
	public Sensor (	SensorType _type, int _bufferSize, int _sensorAddress ){
		type 		  = _type;
		sensorAddress = _sensorAddress;
		bufferSize 	  = _bufferSize;
		
		bufCounter  = new CircularFifoBuffer<Integer>(bufferSize);
		sampleTimer = new CircularFifoBuffer<Integer>(bufferSize);
		counterBuf = -1;	// -1: no sample received yet, skips the in-line check
		// Only the buffers this type uses are created; the others stay null. GPS gets no data
		// buffer at all, only the counter and timer buffers created above.
		if(type == SensorType.RESISTANCE ) {
			buf	 =  new CircularFifoBuffer<Integer>(bufferSize);
			if(DEBUG)	LOG.log(Level.INFO,"Buffer R-type sensor, size: " + bufferSize);	
		} else if(type == SensorType.CAPACITANCE) {
			buf	 =  new CircularFifoBuffer<Integer>(bufferSize);
			if(DEBUG)	LOG.log(Level.INFO,"Buffer C-type sensor, size: " + bufferSize);
		} else if(type == SensorType.ACCELEROMETER) {
			bufX =  new CircularFifoBuffer<Float>(bufferSize);
			bufY =  new CircularFifoBuffer<Float>(bufferSize);
			bufZ =  new CircularFifoBuffer<Float>(bufferSize);
			if(DEBUG)	LOG.log(Level.INFO,"Buffer XYZ-type sensor, size: " + bufferSize);
		} else if(type == SensorType.COMPASS) {
			buf	 =  new CircularFifoBuffer<Integer>(bufferSize);
			if(DEBUG)	LOG.log(Level.INFO,"Buffer COMP-type sensor, size: " + bufferSize);
		} else {
			LOG.log(Level.ERROR,"Unknown sensor type added: " + type);
		}
	}
	
	/** Public function to change the buffer size
	 * 
	 * Change the buffer size for storing sensor data on the HIDCom
	 * @param _bufferSize size of the buffer 
	 */
	synchronized public void setBufferSize(int _bufferSize) {
		// The buffers keep the capacity given to the constructor. This only changes the value
		// getBufferSize reports.
		bufferSize = _bufferSize;
	}
	
	/** Function to return the buffersize used on the HIDCom for storing sensor data 
	 * 
	 * @return size of the buffer 
	 */
	public int getBufferSize() {
		return bufferSize;
	}
	
	/** Function to return the Sensortype
	 * 
	 * Returns if the sensor is a resistant sensor or compass etc
	 * @return Sensortype
	 */
	synchronized public SensorType getSensorType(){
		return type;
	}
	
	/** Function to return the sensor address 
	 * 
	 * Relevant IF the sensor is connected to some kind of network and application need to know the addressing
	 * @return Sensoraddress 
	 */
	synchronized public int getSensorAddress(){
		return sensorAddress;
	}
	
	/** Function that add new data to the buffer
	 * 
	 * Adds the latest temporarily held value with its counter to the sensor buffers
	 * @param sampleTime timestamp of the sample
	 */
	synchronized public void flushNewValue(long sampleTime) {
		// Pushes whatever was last held on every call. With no new packet in between, the same
		// counter and value are added again. Before the first packet the counter is -1 and the
		// values are 0.
		if(type == SensorType.RESISTANCE ||type == SensorType.CAPACITANCE ||type == SensorType.COMPASS) {
			// Elapsed milliseconds narrowed to int. This stays positive only up to 2^31 ms, about
			// 24.8 days.
			addNewValue( counterBuf, sensorValueBuf, (int)sampleTime);
		} else if(type == SensorType.ACCELEROMETER) {
			addNewValue( counterBuf, sensorValueXBuf, sensorValueYBuf, sensorValueZBuf, (int)sampleTime);
		}else {
			LOG.log(Level.ERROR,"Type error while flush");
		}
	}
	
	/** Function that holds new data until the next flush (integer)
	 * 
	 * @param counter incommig counter in the packet
	 * @param sensorValue value to be added to the sensor buffer
	 */
	synchronized public void addNewValueInBuffer(int counter, int sensorValue) {	
		// The packet counter is 8 bits and wraps, so after 255 the next expected value is
		// (255+1)&0xff = 0. A gap is only logged: the new value is still taken. A counterBuf of -1
		// skips the check for the first packet.
		if(counter != ((counterBuf + 1) & 0xff)  && counterBuf != -1) {
			LOG.log(Level.ERROR,"New sample not in line. Got : " + counter + " was at: " + ((counterBuf + 1) &0xff)  );
		}
		// New counter as identifier
		counterBuf 		= counter;
		// Add value
		sensorValueBuf	= sensorValue;
	}
	
	/** Function that add new data to the buffer (integer)
	 * 
	 * Called from sensor handler and adds the request to the buffer
	 * @param counter 		add this counter to the buffer
	 * @param sensorValue 	add this sensor value to the buffer
	 * @param sampleTime 	associated timestamp of the sensor data
	 */
	synchronized public void addNewValue(int counter, int sensorValue, int sampleTime) {	
		// Add the data
		try {
			// CircularFifoBuffer drops its oldest entry when full, so counter, value and time
			// buffers keep the same length.
			bufCounter.add(counter);
			buf.add(sensorValue);
			sampleTimer.add(sampleTime);
			if(DEBUG)	LOG.log(Level.INFO,"R sensor value added: " + sensorValue + " @ counter " + counter);
		}catch( BufferOverflowException e ) {
			LOG.log(Level.ERROR,"BufferOverflowException");
		} catch( NullPointerException e2 ) {
			LOG.log(Level.ERROR,"Sensor nullpointer Exception, buffer not created");
		}
	}
	
	/** Function that holds new data until the next flush (floats)
	 * 
	 * @param counter incommig counter in the packet
	 * @param sensorValueX value of the x-axis of the accelerometer sensor to be added to the sensor buffer
	 * @param sensorValueY value of the y-axis of the accelerometer sensor to be added to the sensor buffer
	 * @param sensorValueZ value of the z-axis of the accelerometer sensor to be added to the sensor buffer
	 */
	synchronized public void addNewValueInBuffer(	int counter, float sensorValueX, 
													float sensorValueY, float sensorValueZ) {	
		// Same 8-bit wrap rule as the integer variant. A gap is logged and the sample is still
		// held.
		if(counter != ((counterBuf + 1) & 0xff)  && counterBuf != -1) {
			LOG.log(Level.ERROR,"New sample not in line. Got : " + counter + " was at: " + ((counterBuf + 1) &0xff)  );
		}
		// New counter identifier
		counterBuf 		= counter;
		// Add value
		sensorValueXBuf	= sensorValueX;
		sensorValueYBuf	= sensorValueY;
		sensorValueZBuf	= sensorValueZ;
	}
	
	/** Function that add new data to the buffer (floats)
	 * 
	 * @param counter incommig counter in the packet
	 * @param sensorValueX value of the x-axis of the accelerometer sensor to be added to the sensor buffer
	 * @param sensorValueY value of the y-axis of the accelerometer sensor to be added to the sensor buffer
	 * @param sensorValueZ value of the z-axis of the accelerometer sensor to be added to the sensor buffer
	 * @param sampleTime associated timestamp of the sensor data
	 */
	synchronized public void addNewValue(	int counter, float sensorValueX, 
											float sensorValueY, float sensorValueZ, int sampleTime) {	
		// Add the data
		try {
			bufCounter.add(counter);
			bufX.add(sensorValueX);
			bufY.add(sensorValueY);
			bufZ.add(sensorValueZ);
			sampleTimer.add(sampleTime);
			if(DEBUG)	LOG.log(Level.INFO,"XYZ sensor value added " + sensorValueX);
		}catch( BufferOverflowException e ) {
			LOG.log(Level.ERROR,"BufferOverflowException");
		} catch( NullPointerException e2 ) {
			LOG.log(Level.ERROR,"Sensor nullpointer Exception, buffer not created");
		}
	}
	
	
	/** Function that returns the buffer data for a specific sensor including counters and timers
	 * 
	 * 
	 * Removes up to numberOfSamples buffered sensordata samples from the buffer and returns them
	 * 
	 * IFF the requested number of samples is not available in the buffer, send the whole buffer with its associated counters 
	 * and timer information
	 * 
	 * @param numberOfSamples number of samples asked by a incoming get request
	 * @return byte[] a byte array with all fetched sensordata samples from the buffer
	 */
	synchronized public byte[] getBufferValues(int numberOfSamples, float sampleTime, int LifeTime) {	
		// Also the index of the sample within this response, used for its timestamp below.
		int counter = 0;											// Counting the samples to fetch
		ByteArrayOutputStream BAOS = new ByteArrayOutputStream();	// Response data to be send
		if(DEBUG)		{}
		LOG.log(Level.INFO,"Sensor Type: " + type + " number of samples asked " + numberOfSamples);
		// R-type sensor
		if(type == SensorType.RESISTANCE) {
			if(DEBUG)	LOG.log(Level.INFO,"Found R type sensor");
			if( bufCounter.isEmpty() ) {	// No data available
				LOG.log(Level.ERROR,"Sensor buffer empty");
			} else {
				// Stops at numberOfSamples or when the buffer runs dry. A zero or negative request
				// returns an empty array.
				while(counter < numberOfSamples && !bufCounter.isEmpty()) {	// Do not fetch more data then requested
					byte[] bytesR = null;
					try {
						// Each record is 12 bytes: counter, value and time, each as a 4-byte
						// big-endian int (ByteBuffer's default order).
						byte[] bytesC = ByteBuffer.allocate(4).putInt(bufCounter.remove()).array();	// Counters
						bytesR 	= ByteBuffer.allocate(4).putInt(buf.remove()).array();				// Sensor data
						// The timestamp is rebuilt from the request arguments, not read from
						// sampleTimer. Example: LifeTime 1000, sampleTime 20.5, third sample
						// (counter 2) gives 1000 + (int)41.0 = 1041.
						byte[] bytesT = ByteBuffer.allocate(4).putInt(LifeTime + (int) (counter * sampleTime)).array();
						BAOS.write(bytesC);
						BAOS.write(bytesR);
						BAOS.write(bytesT);
						if(DEBUG)		LOG.log(Level.INFO,"Data to sensor R: " + Arrays.toString(bytesC) + " &R: " 
												+ Arrays.toString(bytesR));
					} catch (IOException e) {
						// ByteArrayOutputStream.write(byte[]) is inherited from OutputStream and
						// declares IOException. On failure all three buffers are emptied together,
						// so they never fall out of step. The isEmpty check then ends the loop.
						LOG.log(Level.INFO,"R buffer to string:" + Arrays.toString(bytesR));
						// Reset the array
						buf.clear();
						bufCounter.clear();
						sampleTimer.clear();
						LOG.log(Level.ERROR,"Sensor data dumped (IOException)");
						e.printStackTrace();
					}
					if(DEBUG)	LOG.log(Level.INFO,"3");
					counter++;
				}
			}
			if(DEBUG)	LOG.log(Level.INFO,"3");
		}	else if( type == SensorType.CAPACITANCE){		// C-type sensor
			if(DEBUG)	LOG.log(Level.INFO,"Found C type sensor");
			if( bufCounter.isEmpty() ) {
				LOG.log(Level.ERROR,"Sensor buffer empty");
			} else {
				while(counter < numberOfSamples && !bufCounter.isEmpty()) {
					byte[] bytesR = null;
					try {
						byte[] bytesC = ByteBuffer.allocate(4).putInt(bufCounter.remove()).array();	// Counters
						bytesR 	= ByteBuffer.allocate(4).putInt(buf.remove()).array();// Sensor data
						byte[] bytesT = ByteBuffer.allocate(4).putInt(LifeTime + (int) (counter * sampleTime)).array();
						BAOS.write(bytesC);
						BAOS.write(bytesR);
						BAOS.write(bytesT);
						if(DEBUG)		LOG.log(Level.INFO,"Data to sensor Counter: " + Arrays.toString(bytesC) + " &C: " + Arrays.toString(bytesR));
					} catch (IOException e) {
						LOG.log(Level.INFO,"C buffer to string:" + Arrays.toString(bytesR));
						// Reset the array
						buf.clear();
						bufCounter.clear();
						sampleTimer.clear();
						LOG.log(Level.ERROR,"Sensor data dumped (IOException)");
						e.printStackTrace();
					}
					if(DEBUG)	LOG.log(Level.INFO,"3");
					counter++;
				}
			}
			if(DEBUG)	LOG.log(Level.INFO,"3");
		}	else if( type == SensorType.ACCELEROMETER){
			if(DEBUG)	LOG.log(Level.INFO,"Found XYZ type sensor");
			if( bufCounter.isEmpty() ) {
				LOG.log(Level.ERROR,"Sensor buffer empty");
			} else {
				while(counter < numberOfSamples && !bufCounter.isEmpty()) {
					try {
						// Accelerometer records are 20 bytes: int counter, X, Y, Z as 4-byte IEEE
						// 754 floats, then int time.
						byte[] bytesC = ByteBuffer.allocate(4).putInt(bufCounter.remove()).array();		// Counters
						byte[] bytesX = ByteBuffer.allocate(4).putFloat(bufX.remove().floatValue()).array();// Sensor data
						byte[] bytesY = ByteBuffer.allocate(4).putFloat(bufY.remove().floatValue()).array();// Sensor data
						byte[] bytesZ = ByteBuffer.allocate(4).putFloat(bufZ.remove().floatValue()).array();// Sensor data
						byte[] bytesT = ByteBuffer.allocate(4).putInt(LifeTime + (int) (counter * sampleTime)).array();
						
						BAOS.write(bytesC);
						BAOS.write(bytesX);
						BAOS.write(bytesY);
						BAOS.write(bytesZ);
						BAOS.write(bytesT);
					} catch (IOException e) {
						// Reset the array
						bufX.clear();
						bufY.clear();
						bufZ.clear();
						bufCounter.clear();
						sampleTimer.clear();
						LOG.log(Level.ERROR,"Sensor data dumped (IOException)");
						e.printStackTrace();
					}
					counter++;
				}
			}
		}	else if( type == SensorType.COMPASS){
			if(DEBUG)	LOG.log(Level.INFO,"Found COMP type sensor");
			if( bufCounter.isEmpty() ) {
				LOG.log(Level.ERROR,"Sensor buffer empty");
			} else {
				while(counter < numberOfSamples && !bufCounter.isEmpty()) {
					byte[] bytesCOMP = null;
					try {
						byte[] bytesC 	 	= ByteBuffer.allocate(4).putInt(bufCounter.remove()).array();	// Counters
						bytesCOMP 	= ByteBuffer.allocate(4).putInt(buf.remove()).array();	// Sensor data
						byte[] bytesT = ByteBuffer.allocate(4).putInt(LifeTime + (int) (counter * sampleTime)).array();
						
						BAOS.write(bytesC);
						BAOS.write(bytesCOMP);
						BAOS.write(bytesT);
						if(DEBUG)		LOG.log(Level.INFO,"Data to sensor Counter: " + Arrays.toString(bytesC) + " &COMP: " + Arrays.toString(bytesCOMP));
					} catch (IOException e) {
						LOG.log(Level.INFO,"COMP buffer to string:" + Arrays.toString(bytesCOMP));
						// Reset the array
						buf.clear();
						bufCounter.clear();
						sampleTimer.clear();
						LOG.log(Level.ERROR,"Sensor data dumped (IOException)");
						e.printStackTrace();
					}
					counter++;
				}
			}
		}else {
			LOG.log(Level.ERROR,"Could not find sensor type!");
		}
		if(DEBUG)			LOG.log(Level.INFO,"sensor data " + Arrays.toString(BAOS.toByteArray()));
		if(DEBUG)		{}
		// Empty when the buffer was empty or the type is not handled; callers get a zero-length
		// array, never null.
		return BAOS.toByteArray();
	}
	
	/** Function that returns the buffer status
	 * 
	 * @return Float Buffer status percentage value (if the buffer is filled 100%, for sure one or a few measurements are lost!)
	 */
	synchronized public Float getBufferStatus(){
		// Fixed symbols so the formatted value can always be parsed back
		DecimalFormat df = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ROOT)); 
		df.setMaximumFractionDigits(1);
		if(type == SensorType.RESISTANCE ||type == SensorType.CAPACITANCE ||type == SensorType.COMPASS) {
			// Fill level in percent, rounded to one decimal. Example: 37 of 120 gives 30.833…,
			// formatted "30.8", returned as 30.8f.
			return Float.valueOf(df.format( (float) buf.size()/(float) buf.maxSize() * 100.0f));
		} else if(type == SensorType.ACCELEROMETER) {
			return Float.valueOf(df.format( (float) bufX.size()/(float) bufX.maxSize() * 100.0f));
		} else {
			// GPS and any other type report 0.
			return 0.0f;
		}
	}

	/** Function that clears the buffers
	 * 
	 * @return boolean Buffer was successfully cleared!
	 */
	synchronized public boolean clearSensorBuffer(){
		// GPS gets false and its counter and timer buffers are left as they are.
		if(type == SensorType.RESISTANCE ||type == SensorType.CAPACITANCE ||type == SensorType.COMPASS) {
			bufCounter.clear();
			buf.clear();
			sampleTimer.clear();
			return true;
		} else if(type == SensorType.ACCELEROMETER) {
			bufCounter.clear();
			bufX.clear();
			bufY.clear();
			bufZ.clear();
			sampleTimer.clear();
			return true;
		}
		return false;
	}
}
