package nl.selledor.hidcom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SelledorFileHandler {

    private static final Logger LOG = Logger.getLogger(HIDCom.class);
    private final String lutName = "/tactor.lut"; //note: the slash has to be added

    //singleton
    private static SelledorFileHandler instance = null;

    public static SelledorFileHandler getInstance() {
        if (instance == null) {
            instance = new SelledorFileHandler();
        }
        return instance;
    }

    /**
     * Returns an empty array when the directory does not exist. Matching on ".xml" ignores case.
     * For a path that exists but is not a directory, File.listFiles returns null.
     */
    public File[] loadPatterns(String filesDir) {

        //Use a filter to return only the .xml files
        File dir = new File(filesDir);
        if (dir.exists()){
            return dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.toLowerCase().endsWith(".xml");
                }
            });
        } else{
            File[] noFiles = {};
            return noFiles;
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    //                      LOAD & PROCESS RAW CONFIG FILE
    //--------------------------------------------------------------------------------------------------------------------------------------------------

    public int[] loadLUTFile(String filesDir){

        // Default is the identity map for 32 tactors: tactor n maps to n.
        int[] defLUT = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32};
        // A copy, so a table that fails halfway still falls back to the identity map.
        int[] errorLUT = defLUT.clone();

            try (BufferedReader reader = new BufferedReader(new FileReader(filesDir + lutName))) {

                String line;

                // lines containing '*' are comments, other lines are <tactor>:<value>
                while ((line = reader.readLine()) != null) {
                    if(line.contains("*"))          continue;
                    // Tactor numbers in the file are 1-based: "5:12" sets index 4 to 12. Lines
                    // with neither '*' nor ':' are ignored.
                    if(line.contains(":"))          defLUT[Integer.parseInt(line.split(":")[0]) - 1] = Integer.parseInt(line.split(":")[1]);

                }//while

                //check if the LUT is the correct size
                if (defLUT.length != 32) {
                    return errorLUT;
                }//if

                LOG.log(Level.INFO,"LUT: " + Arrays.toString(defLUT));

            }catch (FileNotFoundException fope){
                LOG.log(Level.INFO,"No LUT file found. Fallback to default.");
                return errorLUT; //returns the identity mapping

            } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException err){
                LOG.log(Level.ERROR,"LUT file not read (" + err + "). Fallback to default.");
                return errorLUT;
            }

        return defLUT; //the LUT as loaded from the file
    }

}  //class
