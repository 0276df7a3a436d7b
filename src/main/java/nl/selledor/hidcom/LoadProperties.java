/*
 * Keeps the program settings in config.properties beside the code location. The constructor finds
 * that directory, copies the default file out of the classpath resources if none exists there, and
 * loads it. The load and read methods return single keys with fallback values. saveConfig collects
 * the current values through HIDCom and writes the whole set back to the file.
 */
package nl.selledor.hidcom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.CodeSource;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import nl.selledor.hidcom.tactile.patternHolder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LoadProperties 
{
    private static final Logger LOG = Logger.getLogger(HIDCom.class);
    
	private static final String CONFIGFILENAME = "config.properties";

	private static final String BLE112PORTPROP = "BLE112.port";
	private static final String BATRATEPROP = "StatusUpdate.rate";
	
	private static final String BTENABLEPROP  = "bluetooth.enabled";
	
	private static final String SYSTEM_SETTING_TACTILE_INTENSITY ="systemSetting.tactileIntensity";
	
	private static final String XMLDIRPROP = "xml.dir";
	/**
	 * This is the UDP port returned when udp.port is missing or not numeric.
	 */
	private static final int STDPORTNUMBER = 50000;
	
	/**
	 * Every load adds to or overwrites entries in this one object; nothing clears it.
	 */
	private Properties configProp = new Properties();
	private String fileName = "";
	/**
	 * Holds the config directory with a trailing separator. If locating the code source fails, it
	 * stays empty, and the file is then read and written relative to the working directory.
	 */
	private String dir = "";
	private HIDCom selledorCommunicator;	
	
	public LoadProperties(HIDCom selledorCommunicator)
	{

		this.selledorCommunicator = selledorCommunicator;
		fileName = CONFIGFILENAME;
	    	

		CodeSource codeSource = this.getClass().getProtectionDomain().getCodeSource();
		String jarDir = null;
		try 
		{

		    // The code source location is the jar file when run from a jar, so its parent is the
		    // jar's folder; for example, /opt/app/hidcom.jar gives dir "/opt/app/".
		    File jarFile = new File(codeSource.getLocation().toURI().getPath());
		    jarDir = jarFile.getParentFile().getPath();

		    dir =  jarDir + File.separator;
		    LOG.log(Level.INFO, dir+fileName);
		    
		    
		    // The default is exported only when the file is missing, so an existing edited config
		    // is kept.
		    if(new File(dir+fileName).isFile() == false)
		    {
		    	exportFileExtern(fileName);
		    }
		    loadProps();
		} 
		catch (Exception e) 
		{
			// Any failure here, including a missing code source, is only logged, and the object
			// stays usable with empty settings.
			LOG.log(Level.ERROR, "Couldn't open properties file");
		}         
	}	

	/***************************************************************
	 * loadProps is loading properties file into properties object
	 ***************************************************************/	
	public void loadProps()
	{		

		try (InputStream in = new FileInputStream(dir+fileName)) {
			configProp.load(in);
		} catch (FileNotFoundException e1) {
			LOG.log(Level.ERROR, "Couldn't load properties file.");
		} catch (Exception e) {

			LOG.log(Level.ERROR, e.getMessage());
		}

	}
	
  
	public void saveProps()
	{
		OutputStream out;
		try {			
						
			out = new FileOutputStream(dir+fileName);	
			
			// store rewrites the whole file from configProp, with this header line as its comment.
			configProp.store(out, "Selledor UDP Server Config file");	
			out.close();
		
		} catch (Exception e) {
			LOG.log(Level.ERROR, e.getMessage());
		}
	}
	
	public String loadXMLDIR() 
	{
        // Returns "-1" when xml.dir is missing or blank.
        String temp = this.configProp.getProperty(XMLDIRPROP);
        if (temp!=null && temp.trim().isEmpty() == false) 
            return temp; 
        else  
            return "-1";
	}
	
	public int loadUDPPort() 
	{
		String portNumberProp = "udp.port";
		try
		{
			// Integer.parseInt(null) also throws NumberFormatException, so a missing key falls
			// back to 50000, just as a value such as "abc" does.
			return Integer.parseInt(this.configProp.getProperty(portNumberProp));			
		}
		catch (NumberFormatException e) 	
		{
			return STDPORTNUMBER;		
		}     		
	}

	public boolean loadBluetoothEnabled()
	{
		// parseBoolean is true only for "true", ignoring case, so a missing key gives false.
		return Boolean.parseBoolean(this.configProp.getProperty(BTENABLEPROP ));			
	}
	
	
	public String loadBLE112Port() {
	        String temp = this.configProp.getProperty(BLE112PORTPROP );
	        if (temp != null && temp.trim().isEmpty() == false) {
	            return temp;
	        
	        }
	        // "-1" marks a missing or blank BLE112.port.
	        return "-1";
	    }
		
	
    public int batteryInfoCheckerUpdateRate()
    {
        try
        {
            return Integer.parseInt(this.configProp.getProperty(BATRATEPROP));      
        }
        catch (NumberFormatException e)     
        {
            // -1 is returned when StatusUpdate.rate is missing or not numeric.
            return -1;      
        }          
    }
	
    
    public int systemSettingTactileIntensity()
    {
        int defaultValue = 0;
        String value = this.configProp.getProperty(SYSTEM_SETTING_TACTILE_INTENSITY );
        // A missing key becomes "0" and a non-numeric value is caught, so both give 0.
        if(value == null)
            value = "" + defaultValue;

        try
        {
            return Integer.parseInt(value);
        }
        catch(NumberFormatException e)
        {
            return defaultValue;
        }
      
        
    }
    
	/**
	 * This overwrites last.login (day-month-year with 24-hour time), xml.dir, the BLE port, the
	 * Bluetooth flag and udp.port, and keeps every other loaded key. The HIDCom getters it calls
	 * delegate to the bridge, so it needs the bridge to exist.
	 */
	public void saveConfig() 
	{
		String pattern = "dd-MM-yyyy HH:mm:ss";
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		String date = df.format(new Date());
		this.configProp.setProperty("last.login"  , "" + date);
	    this.configProp.setProperty(XMLDIRPROP, "" + patternHolder.getInstance().getXMLPathName());
	    this.configProp.setProperty(BLE112PORTPROP , "" + this.selledorCommunicator.getBLE112Port());	    
	    this.configProp.setProperty(BTENABLEPROP, Boolean.toString(this.selledorCommunicator.getBluetoothEnabled()));	    
	    this.configProp.setProperty("udp.port", Integer.toString(this.selledorCommunicator.getUDPPort()));
		this.saveProps();


		
	}	
	
	/**
	 * Copies the classpath resource /nl/selledor/hidcom/files/<filename> into dir in 4 KB chunks.
	 * It returns "-1" when the resource is missing and "1" otherwise, even if the copy hit an
	 * IOException.
	 */
	private String exportFileExtern(String filename)
	{
		LOG.log(Level.INFO, "Export extern: /files/" + filename);
		InputStream stream = LoadProperties.class.getResourceAsStream("/nl/selledor/hidcom/files/"+filename);			
		if (stream == null) {
			LOG.log(Level.ERROR, "Export file from JAR to Extern failed: No file found with name " + filename);
			return "-1";
		}

		byte[] buffer = new byte[4096];
		int readBytes;

		try (OutputStream resStreamOut = new FileOutputStream(new File(dir + filename))) {
			// read returns -1 at the end of the stream, which ends the loop.
			while ((readBytes = stream.read(buffer)) > 0) {
				resStreamOut.write(buffer, 0, readBytes);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return "1";

	}

}
