/*
 * Collects the status replies to a list-all query, one per file, and logs the whole list once the
 * reply marked as last arrives.
 */
package nl.selledor.hidcom.protocolFileHandling;

import java.util.ArrayList;

import nl.selledor.hidcom.HIDCom;
import nl.selledor.ntp.proto.nano.ProtocolFileHandler;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ListFilesRequest implements FileRequest {
    private static final Logger LOG = Logger.getLogger(HIDCom.class);

    private ArrayList<ProtocolFileHandler.FileHandler.FilePart> files = new ArrayList<>();
    /**
     * A file index of 0 marks the final reply; any other index keeps the request BUSSY.
     */
    private final int LASTFILE = 0;
    @Override
    public returnState put(ProtocolFileHandler.FileHandler msg) {
        ProtocolFileHandler.FileHandler.FileStatus fs = msg.fileStatus;

        LOG.log(Level.DEBUG, "*** filereq.put ***");
        if(fs == null) {
            return returnState.ERROR;
        }
        // The last entry is added before the check, so it appears in the printed list as well.
        files.add(fs.filePart);
        if(fs.fileIndex == LASTFILE) {
            LOG.log(Level.INFO, "Files on shirt:");
            for (ProtocolFileHandler.FileHandler.FilePart file : files) {
                // Sizes are in units of 1024 bytes, e.g. 512 bytes shows as 0.5Kb.
                LOG.log(Level.INFO, " -" + file.name + "  (size: " + (file.length / 1024f) + "Kb)");
            }
            return returnState.DONE;
        }
        return returnState.BUSSY;
    }
}
