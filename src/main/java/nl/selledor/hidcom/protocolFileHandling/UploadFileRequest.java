/*
 * Uploads a local file to a remote name in save messages of at most 128 bytes, one part at a time.
 * The constructor reads the whole file, splits it and sends the first part. Each matching status
 * reply given to put sends the next part, and the reply that follows the last part ends the
 * request as DONE. partIndex counts the parts already sent, so comparing it with the part count
 * shows whether any are left.
 */
package nl.selledor.hidcom.protocolFileHandling;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.selledor.hidcom.ComBridge;
import nl.selledor.hidcom.HIDCom;
import nl.selledor.hidcom.Utils;
import nl.selledor.ntp.proto.nano.ProtocolFileHandler;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class UploadFileRequest implements FileRequest {

    private final ComBridge cB;
    /**
     * The whole file, kept so the final log can report its original length.
     */
    private byte[] fileContents;
    /**
     * Null until the file has been read; isSending relies on this.
     */
    private java.util.List<byte[]> fileListBytes;
    /**
     * Index of the next part to send, which also equals the number of parts sent so far.
     */
    private int partIndex = 0;
    private String remoteFileName;

    private final static int MAXFILEPARTSIZE = 128;
    private boolean fileLoadingDone = false;
    private static final Logger LOG = Logger.getLogger(HIDCom.class);


    public UploadFileRequest(ComBridge cB, String argument) {
        this.cB = cB;

        LOG.log(Level.INFO, "uploadFileRequest");

        // The argument must be "local,remote", e.g. "data.bin, cfg.bin"; any other shape returns
        // with nothing read or sent.
        if (argument.split(",").length != 2) {
            return;
        }

        String localFileName = argument.split(",")[0].trim();
        remoteFileName = argument.split(",")[1].trim();

        if (openFile(localFileName)) {
            LOG.log(Level.DEBUG, "Local file found. Saving as: " + remoteFileName);
            LOG.log(Level.DEBUG, "local file contents: " + Utils.bytesToHex(fileContents));
            LOG.log(Level.DEBUG, "local file size: " + fileContents.length);
            // A file that cannot be read skips sending, which leaves fileListBytes null.
            sendFilePart();
        }
    }

    private boolean openFile(String name) {
        try {
            Path path = Paths.get(name);
            fileContents = Files.readAllBytes(path);
            // A 300-byte file becomes parts of 128, 128 and 44 bytes.
            fileListBytes = divideArray(fileContents, MAXFILEPARTSIZE);
            // an empty file is sent as one empty part
            if (fileListBytes.isEmpty()) {
                fileListBytes.add(new byte[0]);
            }
        } catch (IOException e) {
            LOG.log(Level.ERROR, "file: " + name + " not found");
            return false;
        }
        return true;
    }

    private boolean sendFilePart() {
        // Once the last reply has been seen, no further parts are sent.
        if (fileLoadingDone) {
            return false;
        }

        ProtocolFileHandler.FileHandler.FilePart filePart = new ProtocolFileHandler.FileHandler.FilePart();

        filePart.name = remoteFileName;
        filePart.length = fileListBytes.get(partIndex).length;
        // The offset comes from the index, which holds because every part except the last is
        // exactly 128 bytes; part 2 starts at 256.
        filePart.start = partIndex * MAXFILEPARTSIZE;
        filePart.data = new byte[1][];
        filePart.data[0] = fileListBytes.get(partIndex);

        ProtocolFileHandler.FileHandler fileHandlerMsg = new ProtocolFileHandler.FileHandler();
        ProtocolFileHandler.FileHandler.SaveRequest sr = new ProtocolFileHandler.FileHandler.SaveRequest();
        sr.file = filePart;
        fileHandlerMsg.save = sr;
        fileHandlerMsg.requestType = 1;
        // Save messages go out with the acknowledgement flag true.
        cB.writePbMessage(fileHandlerMsg, true);

        partIndex++;
        LOG.log(Level.INFO, "uploading... [" + partIndex + "/" + fileListBytes.size() + "]");
        return true;
    }

    /**
     * False when nothing went out: a malformed argument or a local file that can't be read.
     */
    boolean isSending() {
        return fileListBytes != null;
    }

    @Override
    public returnState put(ProtocolFileHandler.FileHandler msg) {
        ProtocolFileHandler.FileHandler.FileStatus fs = msg.fileStatus;
        if (fs == null) {
            return returnState.ERROR;
        }
        if (fs.filePart.name.equals(remoteFileName)) {
            // With 3 parts, the replies after parts 1 and 2 trigger the next send, and the third
            // reply finds partIndex equal to 3 and ends the upload.
            if (partIndex == fileListBytes.size()) {
                fileLoadingDone = true;
                LOG.log(Level.INFO,
                        "Done loading file. Uploaded: " +
                                (fs.filePart.length + fs.filePart.start) +
                                "bytes. (file was: " + fileContents.length + "bytes long)"
                );
                return returnState.DONE;
            } else {
                sendFilePart();
                return returnState.BUSSY;
            }
        } else {
            // A reply for another name ends the request, and the handler then drops it.
            return returnState.ERROR;
        }
    }

    /**
     * An empty source gives an empty list, and the last chunk can be shorter than chunksize; 300
     * bytes in chunks of 128 gives ranges 0-128, 128-256 and 256-300.
     */
    private static List<byte[]> divideArray(byte[] source, int chunksize) {
        List<byte[]> result = new ArrayList<>();
        int start = 0;
        while (start < source.length) {
            int end = Math.min(source.length, start + chunksize);
            result.add(Arrays.copyOfRange(source, start, end));
            start += chunksize;
        }
        return result;
    }
}
