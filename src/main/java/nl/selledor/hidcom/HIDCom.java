/*
 * Starts the desktop communicator and owns its shutdown. main loads the log4j configuration from
 * the classpath, ties stdout and stderr to the log, logs a banner and any arguments, then builds
 * the single HIDCom instance. The constructor logs version and OS details, loads settings through
 * LoadProperties, creates the tray icon, starts a ComBridge on its own thread, points the pattern
 * holder at the configured XML directory and gets the SensorHandler singleton. When a console is
 * attached, it then blocks in the KeyboardScanner loop. terminateProgram saves the settings,
 * closes the bridge, stops its thread and exits; the port and Bluetooth getters delegate to the
 * bridge.
 */
package nl.selledor.hidcom;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import nl.selledor.hidcom.gui.TrayIconHandler;
import nl.selledor.hidcom.logger.StdOutErrLog;
import nl.selledor.hidcom.sensor.SensorHandler;
import nl.selledor.hidcom.tactile.patternHolder;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class HIDCom {
	/**
	 * Empty until the constructor copies the version key from Version.properties into it.
	 */
	public static String hidcomVersion = "";

	
    private static final Logger LOG;

    static {
        // the log4j configuration refers to this property, so it must be set before the logger is created
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        System.setProperty("current.date", dateFormat.format(new Date()));
        LOG = Logger.getLogger(HIDCom.class);
    }
    
	 public static void main(String[] args) 
	    {   

	        try {     
	        	InputStream inStream =  MethodHandles.lookup().lookupClass().getClassLoader().getResourceAsStream("nl/selledor/hidcom/files/log4j.properties");
	            java.util.Properties props = new java.util.Properties();
	            props.load(inStream);
	            org.apache.log4j.PropertyConfigurator.configure(props);
	            StdOutErrLog.tieSystemOutAndErrToLog();
	            // The logger passes DEBUG messages, but the CONSOLE appender prints only INFO and
	            // above; the console "debug" command can lower that threshold later.
	            LOG.setLevel(Level.DEBUG);
	            // This relies on the loaded configuration defining an appender named CONSOLE.
	            ConsoleAppender consoleAppender = (ConsoleAppender)Logger.getRootLogger().getAppender("CONSOLE");  //get my console appender
	            consoleAppender.setThreshold(Level.INFO);
	            
	            
	        } catch (IOException e) {
	            e.printStackTrace();
	            
	        }         
	   
	        LOG.log(Level.INFO,"*******************************");
	        LOG.log(Level.INFO,"Selledor Tactile Display Software");
	        LOG.log(Level.INFO,"       ~HID com version~       ");
	        LOG.log(Level.INFO,"-------------------------------");
	        LOG.log(Level.INFO,"Java version: " + System.getProperty("java.version"));
	        
	        // With no arguments nothing happens; otherwise only the first argument is logged,
	        // while processArgs sees all of them.
	        if(args==null || args.length==0) 
	        {           
	        }
	        else
	        {               
	            LOG.log(Level.INFO,"Args: " + args[0]);
	            processArgs(args);              
	            
	        }
	        
	        // This is set before the constructor creates the tray icon, so it is in place before
	        // that GUI code runs.
	        System.setProperty("sun.java2d.dpiaware","false");
	  
	        
	       new HIDCom();
	    }
	    
	/**
	 * Each argument is lowercased and trimmed; "?" or "h" logs a heading, and every other value is
	 * ignored.
	 */
	private static void processArgs(String[] args) 
	{       
        for(int i = 0; i< args.length; i++) 
        {            
            switch (args[i].toLowerCase().trim()) {
            case "?":
            case "h":

                LOG.log(Level.INFO,"argument options:");
                break;
            default:
                break;
            }
        }
	}


	
	private LoadProperties propertiesHandler;
	
	private SensorHandler sensorHolder;

	/**
	 * Both final fields are assigned once in the constructor; the getters below delegate to com,
	 * so they work only after that assignment.
	 */
	final Thread comThread;
	final ComBridge com; 
	
	/**
	 * A flag kept for callers through the setter and getter; this class never reads it itself.
	 */
	private boolean dialogRunning;
	
	private HIDCom()
	{
		Thread.currentThread().setName("main");
		Properties prop = new Properties();
		// try-with-resources closes the stream; on an IOException the trace is printed and prop
		// stays empty.
		try (InputStream input = MethodHandles.lookup().lookupClass().getClassLoader().getResourceAsStream("nl/selledor/hidcom/files/Version.properties")) {
		    prop.load(input);
		} catch (IOException e) {
		    e.printStackTrace();
		}
	
        LOG.log(Level.INFO,"HidCom version: " + prop.getProperty("version"));
        hidcomVersion =  prop.getProperty("version");
    	LOG.log(Level.INFO,"TimeStamp: "  +  prop.getProperty("timestamp"));
    	// This keeps the first seven characters of pb.version, so the value must be at least that
    	// long.
    	LOG.log(Level.INFO,"PBhash: "     +  prop.getProperty("pb.version").substring(0,7));
    	
    	// This is called for its logging and for its exit on an unknown OS; the returned type is
    	// not used.
    	getOSName();
    	
    	LOG.log(Level.INFO,"*******************************");
    	
		
		propertiesHandler = new LoadProperties(this);
		// The LoadProperties constructor already loads the file when it can; this call reads it
		// again into the same Properties object, so keys from the file overwrite the values
		// already held.
		propertiesHandler.loadProps();
		new TrayIconHandler(this);

		com = new ComBridge(propertiesHandler);
		// The bridge runs on its own named thread, so the constructor goes on without waiting for
		// it.
		comThread = new Thread(com);
		comThread.setName("Communication-Thread");
		comThread.start();
		
		// loadXMLDIR returns "-1" when xml.dir is missing or blank, and that value is passed on
		// unchanged.
		patternHolder.getInstance().updatePath(propertiesHandler.loadXMLDIR());	
		
		sensorHolder = SensorHandler.getInstance();

		// System.console() is null when the JVM has no interactive console, and then no keyboard
		// loop is started.
		if (System.console() != null)
		{

         Runnable inputThread = new KeyboardScanner(com);
         // run() is called directly, not through a new Thread, so the endless input loop runs on
         // the main thread and this constructor does not return.
         inputThread.run(); 
		}


		
	}

	/**
	 * The argument is ignored; any call shuts the program down.
	 */
	public void setKeepRunning(boolean keepRunning) 
	{
		terminateProgram();
	}

	
	/**
	 * saveConfig runs first because it reads the BLE port, the Bluetooth flag and the UDP port
	 * through com; only then is the bridge closed and its thread stopped. After a fixed two-second
	 * pause, System.exit(0) ends the JVM.
	 */
	public void terminateProgram()
	{
	    LOG.log(Level.INFO,"Stopping Communicator..");
	    propertiesHandler.saveConfig();
	    
	    com.close();
	    stopThread(comThread);
	    
	    try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	    
	    LOG.log(Level.INFO,"Selledor Tactile Display Software stopped");	    
        System.exit(0);
	 
	    
	}
	
	   /**
	    * An alive thread is interrupted and joined for at most 1000 ms, and the "joined" line is
	    * logged once the join returns. A thread that is not alive is still interrupted; null is
	    * only logged.
	    */
	   public void stopThread(Thread thread)
	   {
	      if(thread!=null)
	      {
	         String threadName = thread.getName();
	         try
	         {
	            if(thread.isAlive()) 
	            {
	               thread.interrupt();
	               thread.join(1000);
	               LOG.log(Level.INFO,"Main: " + threadName + " joined");
	            }
	            else
	            {
	            	LOG.log(Level.INFO,"Main: " + threadName + " not alive");
	                thread.interrupt();
	            }
	         }
	         catch(InterruptedException e)
	         {
	        	 LOG.log(Level.ERROR,"Main: Could not stop " + threadName + " in a clean way");
	            thread = null;
	         }
	      }
	      else
	      {
	    	  LOG.log(Level.ERROR,"Main: already NULL");
	      }
	   }   
	

	
	 /**
	  * Classifies the lowercased os.name by substring, in order: "mac" gives macOS, "win" gives
	  * winOS, and "nix" or "linux" gives linuxOS. For example, "Windows 10" becomes "windows 10"
	  * and gives winOS. Any other name logs an error and exits with status 1.
	  */
	 private String getOSName()
	 {
		  String osName = System.getProperty("os.name").toLowerCase();
		  String osVersion = System.getProperty("os.version");
    
	      String osType = osName;
	      LOG.log(Level.INFO,"OS name: " + osName);
	      LOG.log(Level.INFO,"OS Version: " + osVersion);	     
	      
	        if(osName.contains("mac")){
	            osType = "macOS";
	        }else if(osName.contains("win")){
	            osType = "winOS";
	        }else if(osName.contains("nix")){
	            osType = "linuxOS";
	        }else if(osName.contains("linux")){
	            osType = "linuxOS";
	        }else{
	        	LOG.log(Level.ERROR,"Error; Cannot determine the OS" + osName);

	            System.exit(1);
	        }
		
		return osType;
	 }

	public SensorHandler getSensorHolder() {
		return sensorHolder;
	}
	
	public boolean getDialogRunning() {
		return dialogRunning;
	}
	
	public void setDialogRunning(boolean flag) {
		dialogRunning=flag;
	}
	
	public int getUDPPort() 
	{
		return com.getUDPport();
	}
	
	public void setUDPPort(int udpPort) 
	{
		com.setUDPport(udpPort);
	}
	
	/**
	 * The BLE port and the Bluetooth flag come from the bridge's BLE manager;
	 * LoadProperties.saveConfig reads them through these methods.
	 */
	public String getBLE112Port() 
	{
		return com.getBLEManager().getBLE112Port();
	}
	   
	public boolean getBluetoothEnabled() 
	{
		return com.getBLEManager().getEnabled();
	}

	public LoadProperties getPropperties() {
		return propertiesHandler;
	}
	
	  public ComBridge getComBridge()
	  {
	      return com;
	  }


}
