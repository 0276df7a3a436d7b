/*
 * Runs a console command loop over standard input. Each line is first offered to the bridge's
 * command library, and a non-null reply ends its handling. Otherwise the line is split on commas,
 * and the first field, lowercased, selects a command. File and pattern commands go to the bridge's
 * UDP server; the others change the console log level, download GNSS assist files or quit.
 * Exceptions raised while handling a line are logged, so the loop keeps running.
 */
package nl.selledor.hidcom;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Scanner;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class KeyboardScanner implements Runnable
{
    /**
     * Uses the HIDCom logger category, so it shares the DEBUG level that main sets on that logger.
     */
    private static final Logger LOG = Logger.getLogger(HIDCom.class);

    /**
     * Command words are matched against the lowercased input, so these constants must stay
     * lowercase.
     */
    private static final String DIR = "dir";
    private static final String LISTFILES = "listfiles";
    private static final String FILEINFO = "fileinfo";
    private static final String CLEARFILE = "clearfile";
    private static final String FULLERASE = "fullerase";
    private static final String UPLOADFILE = "uploadfile";
    private static final String DOWNLOAD = "downloadfile";
    private static final String GETPATTERNS = "getpatterns";
    private static final String PLAYPATTERN = "playpattern";
    private static final String DOWNLOADASSIST = "downloadassistdata";
    private static final String DEBUG = "debug";
    
    
    private static final String QUIT = "quit";
    
    /**
     * The offline request is PART1 + weeks + PART2, so the week count becomes the period value;
     * for example, 5 ends the URL with "period=5;resolution=1".
     */
    private static final String UBLOXOFFLINEDATA_PART1 ="http://offline-live1.services.u-blox.com/GetOfflineData.ashx?token=YOUR_UBLOX_TOKEN;gnss=gps,glo;period=";
    private static final String UBLOXOFFLINEDATA_PART2 =";resolution=1";
  
    /**
     * Both files are written relative to the working directory, and each download overwrites the
     * previous file.
     */
    private static final String UBLOXOFFLINEDATAFILENAME = "mgaoffline.ubx";
    private static final String UBLOXONLINEDATA ="http://online-live1.services.u-blox.com/GetOnlineData.ashx?token=YOUR_UBLOX_TOKEN;gnss=gps,glo;datatype=alm ";
    private static final String UBLOXONLINEDATAFILENAME = "mgaonline.ubx";
    
    
    
    /**
     * This must match the appender name in the log4j configuration, because the debug command
     * looks it up by name.
     */
    private static final String CONSOLELOGGER = "CONSOLE";
    
    Scanner sc = new Scanner(System.in);
    private ComBridge com;
    
      public KeyboardScanner(ComBridge com)
      {
    	 this.com=com;
      }

      /**
       * The loop never ends; hasNext blocks until input arrives, and each line read is logged
       * before it is handled.
       */
      public void run() 
      {
          while (true) 
          {
        	  if(sc.hasNext())
        	  {
        	      String line = sc.nextLine();
        	      LOG.log(Level.INFO,"Input: " + line);
        	      checkIncomming(line);
        	  }

          }
      }


      private void checkIncomming(String line)
      {
          
          // A null reply means the command library did not handle the line, so the built-in
          // commands below are tried.
          String commandlib_response = com.getCommandLib().Dispatch(line); // commandlib
          if(commandlib_response != null)
          {
              LOG.log(Level.INFO,"Commandlib: '" + commandlib_response + "'");
              return;
          }          
          // For example, "uploadfile, a.bin , b.bin" splits into three fields, and the command is
          // "uploadfile". The cases below split the line again for their own arguments, and a
          // missing field throws ArrayIndexOutOfBoundsException, which the outer catch logs.
          String[] args = line.trim().split(",");	        
	      String command = args[0].trim();
          try
          {

		      switch (command.toLowerCase()) 
		      {
		      case LISTFILES:
		      case DIR:        	  
		    	  // "dir" is an alias and is sent to the server as LISTFILES.
		    	  com.getUDPServer().fileHandlerCommand(LISTFILES,null);
		      break;      
		      case FILEINFO:
		    	  String argument = line.trim().split(",")[1].trim();
		    	  com.getUDPServer().fileHandlerCommand(FILEINFO,argument);
		      break;
		      case CLEARFILE:    		    
		    	  com.getUDPServer().fileHandlerCommand(CLEARFILE,line.trim().split(",")[1].trim());
		      break;
		      case FULLERASE:
		    	  com.getUDPServer().fileHandlerCommand(FULLERASE,null);
		      break;
		      case UPLOADFILE:
		    	  String localFileName = line.trim().split(",")[1].trim();
		    	  String remoteFileName = line.trim().split(",")[2].trim();
		    	  // Both names are joined back into one argument with a comma, for example
		    	  // "a.bin,b.bin".
		    	  com.getUDPServer().fileHandlerCommand(UPLOADFILE,localFileName+","+remoteFileName);
		      break;
		      case DOWNLOAD:    		      
                  // Three fields send the name and the size as "name,size"; two fields send the
                  // name alone; any other field count sends nothing.
                  if(line.trim().split(",").length==3)
                  {
        	          String downloadFileName = line.trim().split(",")[1].trim();
    	    		  String downloadSize = line.trim().split(",")[2].trim();
        		      com.getUDPServer().fileHandlerCommand(DOWNLOAD,downloadFileName+","+downloadSize);
                  }
                  else if(line.trim().split(",").length==2)
                  {
                    String downloadFileName = line.trim().split(",")[1].trim();
                    com.getUDPServer().fileHandlerCommand(DOWNLOAD,downloadFileName);
                  }
		      break;
		      case GETPATTERNS:  
		          LOG.log(Level.INFO,com.getUDPServer().getLoadedXMLFiles());
		        break;         
	          case PLAYPATTERN:
	              // The whole raw line is passed on, so playPattern does its own parsing.
	              com.getUDPServer().playPattern(line);	                
                break; 
	          case DEBUG:
	              // Level 0 sets the console threshold to INFO, 1 to DEBUG and 2 to ALL, and any
	              // other number falls back to INFO. A non-numeric level throws
	              // NumberFormatException, which the outer catch logs. Only the CONSOLE appender
	              // changes.
	              int level = Integer.parseInt(line.trim().split(",")[1].trim());
	              switch (level) 
	              {
                    case 0:
	                    ConsoleAppender consoleAppender = (ConsoleAppender)Logger.getRootLogger().getAppender(CONSOLELOGGER);  //get my console appender
	                    consoleAppender.setThreshold(Level.INFO);
                    break;
                    case 1:          
                        consoleAppender = (ConsoleAppender)Logger.getRootLogger().getAppender(CONSOLELOGGER);  //get my console appender
                        consoleAppender.setThreshold(Level.DEBUG);
                    break;
                    case 2:          
                        consoleAppender = (ConsoleAppender)Logger.getRootLogger().getAppender(CONSOLELOGGER);  //get my console appender
                        consoleAppender.setThreshold(Level.ALL);                      
                    break;
                    default:
                        consoleAppender = (ConsoleAppender)Logger.getRootLogger().getAppender(CONSOLELOGGER);  //get my console appender
                        consoleAppender.setThreshold(Level.INFO);
                    break;
                  }
	            break;

			  case DOWNLOADASSIST:
			      try
	              {
	                  // A missing or non-numeric week count falls back to 5 weeks. For example, a
	                  // bare "downloadassistdata" splits into one field, index 1 throws, and the
	                  // catch calls the download with 5.
	                  int weeks = Integer.parseInt(line.trim().split(",")[1].trim());
	                  downloadGNSSAssistDataFromServer(weeks);
	                  
	              }
	              catch(ArrayIndexOutOfBoundsException | NumberFormatException e)
	              {
	                  downloadGNSSAssistDataFromServer(5);
	              }
	           break;
	           
		      case QUIT:           	  
		    	  LOG.log(Level.INFO,"Selledor Tactile Display Software stopped");	    	  
		          // This exits at once without HIDCom.terminateProgram, so config.properties is
		          // not saved and the bridge is not closed.
		          System.exit(0);
		      break;
		      default:
		        LOG.log(Level.INFO,"Command '" +line+"' not known.");
		        // An unknown command is logged and then followed by the full help text.
		        PrintHelp();
		      break;
		      }
          }
          catch (Exception e   ) 
          {
              // Catching every exception here keeps one bad line from ending the input loop.
              LOG.error("Catched exception in "+this.getClass().getName(),e);
          }          
      }
      
      void PrintHelp()
      {
    	  LOG.log(Level.INFO,"***********************************************************************************************************");
    	  LOG.log(Level.INFO,"Known commands:");      
    	  LOG.log(Level.INFO,"listfiles/dir                        Shows the files on the remote device.");     	
    	  LOG.log(Level.INFO,"fileinfo,<remotefilename>            Show the name, size and start of a file.");
    	  LOG.log(Level.INFO,"clearfile,<remotefilename>           Clear a file, without deleting it.");
    	  LOG.log(Level.INFO,"fullerase                            Perform a full erase on the flash drive.");
    	  LOG.log(Level.INFO,"uploadfile,<localfile>,<remotefile>  Upload a local file to the remote device");
    	  LOG.log(Level.INFO,"downloadfile,<remotefilename>        Download 1KB to a local file");
    	  LOG.log(Level.INFO,"downloadfile,<remotefilename>,<size> Download a given size bytes to a local file");
    	  LOG.log(Level.INFO,"downloadfile,SEGGER        " + "\t\t\t Special case to get a SEGGER RTT log dump (1kb)");
    	  LOG.log(Level.INFO,"getpatterns                          Show all loaded patterns");
    	  LOG.log(Level.INFO,"playpattern,<patternname>            Play a pattern on te remove device");
    	  LOG.log(Level.INFO,"downloadassistdata                   Download GNSS assist data for 5 weeks (mgaoffline.ubx & mgaonline.ubx)");
          LOG.log(Level.INFO,"downloadassistdata,<#weeks>          Download GNSS assist data (mgaoffline.ubx & mgaonline.ubx)");
          LOG.log(Level.INFO,"debug,<debug level>                  Set debug level: 0:INFO 1:DEBUG 2:ALL");
          // The command library adds its own command descriptions to the help text.
          LOG.log(Level.INFO,com.getCommandLib().DocString());
    	  LOG.log(Level.INFO,"quit                                 (Hard) Shutdown HIDCOM");
    	  LOG.log(Level.INFO,"***********************************************************************************************************");
    	  
      }
      
      
      /**
       * Downloads two files one after the other, each in its own try block, so a failed offline
       * download does not stop the online one. transferFrom starts at position 0 with a count of
       * Long.MAX_VALUE, which copies the response until its stream ends.
       */
      private  void downloadGNSSAssistDataFromServer(int weeks)
      {
          URL website;
          ReadableByteChannel rbc = null;
          FileOutputStream fos = null;

          //offline data
          try
          {
              website = new URL(UBLOXOFFLINEDATA_PART1 + weeks +UBLOXOFFLINEDATA_PART2 );
              rbc = Channels.newChannel(website.openStream());
              fos = new FileOutputStream(UBLOXOFFLINEDATAFILENAME);
              fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
              LOG.log(Level.INFO,"Downloaded: " + UBLOXOFFLINEDATAFILENAME);
          }
          catch (IOException e) 
          {
                        LOG.error("Catched exception in "+this.getClass().getName(),e);
          }
          finally {
              // Both resources are closed in finally whether or not the copy succeeded; an error
              // while closing is only logged.
              try {
              	if(rbc!=null) 
              		rbc.close();
              	if(fos!=null)
              		fos.close();
              } catch (IOException e) {
            		LOG.error("Catched exception in "+this.getClass().getName(),e);
              }
          }

          //online data 
          try
            {
                // The online request has no week parameter; it always uses the fixed URL.
                website = new URL(UBLOXONLINEDATA);
                rbc = Channels.newChannel(website.openStream());
                fos = new FileOutputStream(UBLOXONLINEDATAFILENAME);
                fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
                LOG.log(Level.INFO,"Downloaded: " + UBLOXONLINEDATAFILENAME);
          }
          catch (IOException e) 
          {
                LOG.error("Catched exception in "+this.getClass().getName(),e);
          }
          finally 
          {
              try {
                if(rbc!=null) 
                    rbc.close();
                if(fos!=null)
                    fos.close();
              } catch (IOException e) {
                LOG.error("Catched exception in "+this.getClass().getName(),e);
              }
          }


           
              
      }
}
