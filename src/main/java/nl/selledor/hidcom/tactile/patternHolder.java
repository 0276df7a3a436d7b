/*
 * Parses vibration pattern XML files into protocol Pattern objects and keeps them in one shared
 * map keyed by name, in load order. updatePath picks the folder, loads its address lookup table
 * and then every pattern file found there. addPatternFromFile reads the pattern-level priority,
 * display ID and body part, then each Action's timing, intensity and location, turning an Address
 * into a display ID through the table. A file is stored only when it parses without any error.
 * Callers then fetch patterns by file name without extension, count them or list their names.
 */
package nl.selledor.hidcom.tactile;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.selledor.hidcom.SelledorFileHandler;
import nl.selledor.hidcom.HIDCom;
import nl.selledor.ntp.proto.nano.BodyPart;
import nl.selledor.ntp.proto.nano.ProtocolAction;
import nl.selledor.ntp.proto.nano.ProtocolBodyCoordinate;
import nl.selledor.ntp.proto.nano.ProtocolPattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class that acts as a 'Manager' of pattern data that describes the vibrations.
 */
public class patternHolder{
    private static final Logger LOG = Logger.getLogger(HIDCom.class);
    /**
     * Keyed by file name without extension; LinkedHashMap keeps first-load order, which
     * getXMLFileDetails returns.
     */
    private LinkedHashMap<String, ProtocolPattern.Pattern> loadedXMLFiles;
    /**
     * Address lookup table from the pattern folder; address n maps to LUT[n-1].
     */
    private int[] LUT;
    private String xmlPath;

    private static class InstanceHolder
    {
        private static final patternHolder INSTANCE = new patternHolder();
    }

    public static patternHolder getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Construct a patternHolder object. Create a map that will contain the pattern Files.
     */
    private patternHolder() {

        // Only create the map when there isn't already one created.
        if(loadedXMLFiles == null)
            loadedXMLFiles = new LinkedHashMap<String, ProtocolPattern.Pattern>();
    }

    /**
     * Add an pattern based on the specified XMl file
     * @param xmlFile
     * @return true if the parsing was correct
     */
    public boolean addPatternFromFile(File xmlFile)
    {
        // Grows to the latest action end time, or becomes 65535 once an action has a duration of
        // 999999 or more.
        int patternLength = 0; // variable to fill the correct patternLength

        // Check if the specified file exists.
        if(!xmlFile.exists()) {
            LOG.log(Level.WARN, "Couldn't find XMLFile: " + xmlFile.getName());
            return false;
        }

        // Filled step by step and put in the map only after the whole file parses, so a failing
        // file leaves no partial entry.
        ProtocolPattern.Pattern pattern = new ProtocolPattern.Pattern();

        try
        {
            // Parsing the XML file, without resolving external entities
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // These settings stop the parser from fetching external entities or an external DTD,
            // so only the given file's content is read.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            docBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(xmlFile);

            doc.getDocumentElement().normalize();
            NodeList arrayOfActionList = doc.getElementsByTagName("ArrayOfAction");

            for(int i = 0; i < arrayOfActionList.getLength(); i++) {

                Element elementOfActionList = (Element) arrayOfActionList.item(i);

                String prio = elementOfActionList.getAttribute("Priority");
                if(!prio.isEmpty()) {
                    // The attribute text must equal the name of a static int field of Pattern; an
                    // unknown name throws NoSuchFieldException, which the generic catch turns into
                    // false.
                    pattern.priority = ProtocolPattern.Pattern.class.getDeclaredField(prio).getInt(null);
                    LOG.log(Level.DEBUG, "Priority: "+pattern.priority);
                }

                // getElementsByTagName searches all descendants, so the first displayID in
                // document order is taken, even one nested inside an Action.
                NodeList displayIDList = elementOfActionList.getElementsByTagName("displayID");
                if(displayIDList.getLength() > 0) {

                    String displayID = displayIDList.item(0).getFirstChild().getNodeValue();
                    pattern.displayID = Integer.valueOf(displayID);
                    LOG.log(Level.DEBUG, "DID: "+pattern.displayID);

                }

                NodeList bodyPartList = elementOfActionList.getElementsByTagName("bodyPart");
                if(bodyPartList.getLength() > 0) {

                    String bodyPart = bodyPartList.item(0).getFirstChild().getNodeValue();
                    pattern.bodyPart = BodyPart.class.getDeclaredField(bodyPart).getInt(null);
                    LOG.log(Level.DEBUG, "bodyPart: "+pattern.bodyPart);
                }

                // Collects every Action element in the whole document; the actions array gets one
                // slot per element found.
                NodeList listOfActions = doc.getElementsByTagName("Action");
                pattern.actions = new ProtocolAction.Action[listOfActions.getLength()];


                for(int s=0; s<listOfActions.getLength() ; s++)
                {
                    //This function loops through all the different actions

                    Node firstActionNode = listOfActions.item(s);

                    if(firstActionNode.getNodeType() == Node.ELEMENT_NODE)
                    {

                        // Time, Intensity and Duration are required, because
                        // getIntViaTagFromElement throws when one is absent and the whole file
                        // fails.
                        ProtocolAction.Action action = new ProtocolAction.Action();
                        //Create a object Action that will be added to the pattern

                        Element firstActionElement = (Element)firstActionNode;

                        //----Timing and intensity----
                        action.starttime = getIntViaTagFromElement("Time", firstActionElement);
                        LOG.log(Level.DEBUG, "time: " + action.starttime);
                        action.intensity = getIntViaTagFromElement("Intensity", firstActionElement);
                        LOG.log(Level.DEBUG, "intensity: " +action.intensity);
                        action.duration = getIntViaTagFromElement("Duration", firstActionElement);
                        LOG.log(Level.DEBUG, "duration: " +action.duration);

                        //-------Location bodyCoordinate ---------------

                        NodeList verticalCoorList = firstActionElement.getElementsByTagName("verticalCoor");

                        // The location is created by whichever of the coordinate, body part,
                        // Address or displayID tags appears first, so an action with none of them
                        // keeps a null location.
                        if (verticalCoorList.getLength() > 0) {
                            if (action.location == null) {
                                action.location = new ProtocolBodyCoordinate.BodyCoordinate();
                            }
                            action.location.verticalCoor = Integer.parseInt(
                                    verticalCoorList.item(0).getFirstChild().getNodeValue().trim());

                            LOG.log(Level.DEBUG, "verticalCoor: " + action.location.verticalCoor);
                        }

                        NodeList circumferenceCoorList = firstActionElement.getElementsByTagName(
                                "circumferenceCoor");

                        if (circumferenceCoorList.getLength() > 0) {
                            if (action.location == null) {
                                action.location = new ProtocolBodyCoordinate.BodyCoordinate();
                            }
                            action.location.circumferenceCoor = Integer.parseInt(
                                    circumferenceCoorList.item(0).getFirstChild().getNodeValue().trim());

                            LOG.log(Level.DEBUG,"circumferenceCoor: "
                                                + action.location.circumferenceCoor);
                        }

                        NodeList bodyPartListFromElement = firstActionElement.getElementsByTagName("bodyPart");

                        if (bodyPartListFromElement.getLength() > 0) {
                            if (action.location == null) {
                                action.location = new ProtocolBodyCoordinate.BodyCoordinate();
                            }
                            String bodyPart = bodyPartListFromElement.item(0).getFirstChild().getNodeValue();
                            action.location.bodyPart = BodyPart.class.getDeclaredField(bodyPart).getInt(null);

                            LOG.log(Level.DEBUG, "bodyPart: " + action.location.bodyPart);
                        }

                        //The table cannot be used when a displayID is used in de xml
                        NodeList addressList = firstActionElement.getElementsByTagName("Address");

                        if(addressList.getLength() > 0 ) {

                            if (action.location == null) {
                                action.location = new ProtocolBodyCoordinate.BodyCoordinate();
                            }

                            int address = Integer.parseInt(addressList.item(0).getFirstChild().getNodeValue().trim());
                            // Address 0 gives display ID 0; otherwise the table is used, e.g.
                            // Address 3 gives LUT[2].
                            action.location.displayID =  getLUTValue(address);

                            LOG.log(Level.DEBUG, "displayID: " + action.location.displayID);
                        }

                        NodeList actionDIDList = firstActionElement.getElementsByTagName("displayID");

                        // Checked after Address, so an explicit displayID overrides the table
                        // value when both are present.
                        if(actionDIDList.getLength() > 0 ) {

                            if (action.location == null) {
                                action.location = new ProtocolBodyCoordinate.BodyCoordinate();
                            }

                            int dispID = Integer.parseInt(actionDIDList.item(0).getFirstChild().getNodeValue().trim());

                            action.location.displayID = dispID;
                            LOG.log(Level.DEBUG, "action displayID: " +action.location.displayID);
                        }


                        //-------- PatternLength-----------
                        if(action.duration >= 999999)
                            patternLength = 65535; // pattern length
                        else if (action.starttime+action.duration >= patternLength)
                            patternLength = action.starttime + action.duration;

                        // Index s follows the NodeList position, so actions keep their document
                        // order.
                        pattern.actions[s] = action;
                    }
                }

            }

            // Strips only the last extension: "wave.xml" becomes "wave", "a.b.xml" becomes "a.b".
            pattern.name = xmlFile.getName().replaceFirst("[.][^.]+$", "");
            // A duplicate name replaces the earlier pattern but keeps that entry's original place
            // in the map order.
            loadedXMLFiles.put(pattern.name, pattern);

        }
        catch(ParserConfigurationException e) {
            LOG.log(Level.ERROR, e.getMessage());
            return false;
        }
        catch(Exception e)
        {
            // Any parse, number-format, reflection or missing-tag error ends up here and rejects
            // the file.
            LOG.log(Level.ERROR, "XML File " + xmlFile + " has errors. Please fix them.");
            return false;
        }
        return true;

    }

    /**
     * Reads the trimmed text of the first descendant with this tag as an int; a missing tag or
     * non-numeric text throws.
     */
    private static int getIntViaTagFromElement(String tag, Element element)
    {
        Element tempElement = (Element)element.getElementsByTagName(tag).item(0);
        return Integer.parseInt(tempElement.getFirstChild().getNodeValue().trim());
    }


    public int loadXMLFiles(String path)
    {
        int succesfullLoadedPatterns = 0;
        // Cleared first, so after a reload the map holds only the files that parsed this time.
        loadedXMLFiles.clear();

        for(File xmlFile : SelledorFileHandler.getInstance().loadPatterns(path))
        {
            final String format = "%-40s%s";
            final String msg = "Testing : " + xmlFile.getName() + " ....";
            if(addPatternFromFile(xmlFile)) {
                LOG.log(Level.INFO, String.format(format, msg, "[OK]"));
                succesfullLoadedPatterns++;
            }
            else {
                LOG.log(Level.WARN, String.format(format, msg, "[FAIL]"));
            }
        }
        // Counts successful parses, which may exceed getNumberOfPatterns when two files share a
        // name without extension.
        return succesfullLoadedPatterns;
    }

    public int getLUTValue(int address) {

        // Address 0 maps to 0 without touching the table; real addresses start at 1.
        if(address == 0) return 0;
        try {
            return LUT[address-1];
        }
        catch(ArrayIndexOutOfBoundsException e) {
            // An address past the end of the table is logged and also gives 0.
            LOG.log(Level.ERROR, "LUT table OutOfBoundsException : " + address);
        }
         return 0;
    }

    public void setLUT(int[] lut) {
        this.LUT = lut;
    }

    public ProtocolPattern.Pattern getPattern(String fileName)
    {
        return loadedXMLFiles.get(fileName);
    }

    public void clear() {
        this.loadedXMLFiles.clear();
    }

    public int getNumberOfPatterns()
    {
        return loadedXMLFiles.size();
    }

    public String getXMLPathName()
    {
        return this.xmlPath;
    }

    public int updatePath(String path)
    {

        // A null or empty path falls back to the user's home directory.
        if(path != null && !path.isEmpty()) {
            xmlPath = path;
        }
        else
        {
            xmlPath = System.getProperty("user.home");
        }
        // The table must be loaded before the patterns, because parsing resolves Address tags
        // through it.
        setLUT(SelledorFileHandler.getInstance().loadLUTFile(xmlPath));
        this.loadXMLFiles(xmlPath);

        // Returns the map size, not the success count from loadXMLFiles.
        return loadedXMLFiles.size();
    }

    public List<String> getXMLFileDetails()
    {
        // A new list, so callers may change it without affecting the map.
        List<String> XMLFiles = new ArrayList<String>();
        for(String xmlFileName : loadedXMLFiles.keySet())
        {
            XMLFiles.add(xmlFileName);
        }
        return XMLFiles;
    }
}
