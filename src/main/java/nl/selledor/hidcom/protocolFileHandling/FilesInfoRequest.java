/*
 * Reads the single status reply to a file-info query, logs the file's name, size and start, and
 * ends on that first reply.
 */
package nl.selledor.hidcom.protocolFileHandling;

import nl.selledor.hidcom.HIDCom;
import nl.selledor.ntp.proto.nano.ProtocolFileHandler;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class FilesInfoRequest implements FileRequest {
    private static final Logger LOG = Logger.getLogger(HIDCom.class);

    @Override
    public returnState put(ProtocolFileHandler.FileHandler msg) {
        ProtocolFileHandler.FileHandler.FileStatus fs = msg.fileStatus;
        if(fs == null) {
            return returnState.ERROR;
        }
        // A zero length is treated as the file not being found, and the request ends with ERROR.
        if(fs.filePart.length == 0) {
            LOG.log(Level.INFO,"File '" + fs.filePart.name + "' not found on shirt");
            return returnState.ERROR;
        }
        LOG.log(Level.INFO,"FileInfo:");
        LOG.log(Level.INFO,"fileStatus file name: " + fs.filePart.name);
        // Size is shown in units of 1024 bytes, so 2560 logs as 2.5Kb.
        LOG.log(Level.INFO,"fileStatus file length: " + (fs.filePart.length / 1024f) + "Kb");
        LOG.log(Level.INFO,"fileStatus file start: " + fs.filePart.start);
        return returnState.DONE;
    }
}
