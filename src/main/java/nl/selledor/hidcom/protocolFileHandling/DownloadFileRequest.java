/*
 * Downloads a remote file in ranges of at most 128 bytes and writes it to a local file under the
 * same name. The constructor sends the first read request. Each reply given to put is stored and
 * counted, and then answered with a read request for the next range. Once the expected size is
 * reached exactly, the stored parts are written out in the order they arrived.
 */
package nl.selledor.hidcom.protocolFileHandling;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import nl.selledor.hidcom.ComBridge;
import nl.selledor.hidcom.HIDCom;
import nl.selledor.ntp.proto.nano.ProtocolFileHandler;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DownloadFileRequest implements FileRequest {
    private static final Logger LOG = Logger.getLogger(HIDCom.class);

    /**
     * Parts in arrival order; createLocalFile writes them back to back, so this order becomes the
     * byte order of the local file.
     */
    private ArrayList<ProtocolFileHandler.FileHandler.FilePart> filesParts = new ArrayList<>();
    /**
     * Running total of data bytes received, which is also the start offset of the next requested
     * range.
     */
    private int receivedBytes = 0;
    private final ComBridge cB;
    private final String fileName;
    /**
     * The number after the comma, or 1024 when the argument does not split into exactly two
     * fields, such as a bare name or one with two commas; "log.txt, 300" gives name "log.txt" and
     * size 300.
     */
    private int downloadSize = 0;
    private final static int MAXFILEPARTSIZE = 128;

    public DownloadFileRequest(ComBridge cBIN, String argument) {
        cB = cBIN;

        if (argument.split(",").length != 2) {
            downloadSize = 1024;
            fileName = argument;
        } else {
            downloadSize = Integer.parseInt(argument.split(",")[1].trim());
            fileName = argument.split(",")[0].trim();
        }
        LOG.log(Level.INFO, "Going to download file: " + fileName + " with file size: " + downloadSize);
        // The first range is 0 up to min(size, 128), so a 300-byte download asks for 128 bytes
        // first.
        requestNewPart(0, downloadSize < MAXFILEPARTSIZE ? downloadSize : MAXFILEPARTSIZE);
    }

    private void requestNewPart(int start, int length) {
        ProtocolFileHandler.FileHandler fileHand = new ProtocolFileHandler.FileHandler();
        // Read requests go out without an acknowledgement; the status reply itself drives the next
        // step.
        Boolean needsToBeAcked = false;
        ProtocolFileHandler.FileHandler.ReadRequest readRequest = new ProtocolFileHandler.FileHandler.ReadRequest();
        readRequest.file = new ProtocolFileHandler.FileHandler.FilePart();
        readRequest.file.name = fileName;
        readRequest.file.length = length;
        readRequest.file.start = start;
        fileHand.read = readRequest;
        fileHand.requestType = 2;
        cB.writePbMessage(fileHand, needsToBeAcked);
    }

    @Override
    public returnState put(ProtocolFileHandler.FileHandler msg) {
        ProtocolFileHandler.FileHandler.FileStatus fs = msg.fileStatus;
        if (fs == null) {
            return returnState.ERROR;
        }
        filesParts.add(fs.filePart);
        // Only the first data entry of each part is counted, and it is the only one written later.
        receivedBytes += fs.filePart.data[0].length;
        // With size 300, replies of 128, 128 and 44 bytes leave 172, 44 and then 0, and the third
        // reply writes the file; overshooting below zero ends as ERROR and writes nothing.
        int bytesLeft = downloadSize - receivedBytes;

        if (bytesLeft > 0) {
            // Float division avoids integer truncation to 0, e.g. 128 of 300 logs 42%.
            int percentage = (int) ((float) (receivedBytes) / downloadSize * 100f);
            LOG.log(Level.INFO, "Downloading file " + fs.filePart.name + " : " + percentage + "%");
            requestNewPart(receivedBytes, bytesLeft < MAXFILEPARTSIZE ? bytesLeft : MAXFILEPARTSIZE);
            return returnState.BUSSY;
        } else if (bytesLeft == 0) {
            LOG.log(Level.INFO, "Downloading file " + fs.filePart.name + " : done");
            return createLocalFile(fileName) ? returnState.DONE : returnState.ERROR;
        } else {
            return returnState.ERROR;
        }
    }

    private boolean createLocalFile(String name) {
        // The name is resolved against the working directory, and an existing file is truncated;
        // both nested streams are closed when the block exits.
        try (FileOutputStream fileOutStream = new FileOutputStream(name)) {
            try (DataOutputStream out = new DataOutputStream(fileOutStream)) {
                for (ProtocolFileHandler.FileHandler.FilePart part : filesParts) {
                    out.write(part.data[0]);
                }
            }
        } catch (IOException e) {
            LOG.log(Level.ERROR, e.getMessage());
            return false;
        }
        LOG.log(Level.INFO, "File download completed.");
        return true;
    }
}
