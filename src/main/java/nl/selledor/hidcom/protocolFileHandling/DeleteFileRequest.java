/*
 * Stands for a delete or full-erase command; the constructor only logs which one it is, with a
 * null argument meaning a full erase.
 */
package nl.selledor.hidcom.protocolFileHandling;

import nl.selledor.hidcom.HIDCom;
import nl.selledor.ntp.proto.nano.ProtocolFileHandler;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DeleteFileRequest implements FileRequest {
    private static final Logger LOG = Logger.getLogger(HIDCom.class);

    public DeleteFileRequest(String argument) {
        if(argument == null) {
            LOG.log(Level.INFO, "Performing a full erase");
        }
        else {
            LOG.log(Level.INFO, "Erasing: " + argument);
        }
    }

    @Override
    public returnState put(ProtocolFileHandler.FileHandler msg) {
        // Any reply marks the request DONE, without looking at its status or file name.
        return returnState.DONE;
    }
}
