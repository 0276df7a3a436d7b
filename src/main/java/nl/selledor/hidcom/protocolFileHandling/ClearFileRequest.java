/*
 * Tracks one clear command for a remote file and judges the device's status reply to it, finishing
 * on the first reply either way.
 */
package nl.selledor.hidcom.protocolFileHandling;

import nl.selledor.hidcom.HIDCom;
import nl.selledor.ntp.proto.nano.ProtocolFileHandler;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ClearFileRequest implements FileRequest {
    private static final Logger LOG = Logger.getLogger(HIDCom.class);

    /**
     * The name from the constructor; a reply succeeds only when its file part carries exactly this
     * name.
     */
    private final String remoteFileName;

    public ClearFileRequest(String argument) {
        LOG.log(Level.INFO, "Clearing file: " + argument);
        remoteFileName = argument;
    }

    @Override
    public returnState put(ProtocolFileHandler.FileHandler msg) {
        ProtocolFileHandler.FileHandler.FileStatus fs = msg.fileStatus;
        if(fs == null) {
            return returnState.ERROR;
        }
        // A reply naming any other file ends the request as ERROR instead of waiting for another
        // reply.
        if(fs.filePart.name.equals(remoteFileName)) {
            return returnState.DONE;
        }else {
            return returnState.ERROR;
        }
    }
}
