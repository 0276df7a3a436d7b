/*
 * Turns text commands into file messages for the device and routes the device's replies to the one
 * request in progress. incomingUDPCommand sends the message that matches the command and sets
 * currentRequest. newMessage hands each reply that carries a file status to that request, and
 * clears it once the request reports DONE or ERROR. Both methods are synchronized because they
 * share currentRequest and the timestamp. A new command is ignored while a request is pending,
 * unless no reply has come for 10 seconds.
 */
package nl.selledor.hidcom.protocolFileHandling;

import nl.selledor.hidcom.ComBridge;
import nl.selledor.hidcom.HIDCom;
import nl.selledor.ntp.proto.nano.ProtocolFileHandler.FileHandler;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ProtocolFileHandler {
    private static final Logger LOG = Logger.getLogger(HIDCom.class);

    private final ComBridge cB;
    /**
     * Null when idle; set only by incomingUDPCommand, and cleared by newMessage or by the timeout.
     */
    private FileRequest currentRequest;

    public ProtocolFileHandler(ComBridge comBridge) {
        cB = comBridge;
    }

    /**
     * Time in milliseconds of the last command or status reply; starting at 0 means the first
     * command always passes the timeout check.
     */
    private long lastSinceReceivedData = 0;
    private static final int TIMOUTMS = 10000;

    public synchronized void newMessage(FileHandler msg) {
        // A message with no status, or one that arrives while idle, is dropped and does not
        // refresh the timestamp.
        if ( (msg.fileStatus != null) && (currentRequest != null) ) {
            // Each reply resets the clock, so a long download or listing does not time out while
            // replies keep arriving.
            lastSinceReceivedData = System.currentTimeMillis();

            switch (currentRequest.put(msg)) {
                case DONE:
                    LOG.log(Level.INFO, "CurrentRequest DONE");
                    currentRequest = null;
                    break;

                case ERROR:
                    LOG.log(Level.ERROR, "CurrentRequest ERROR");
                    currentRequest = null;
                    break;

                // BUSSY keeps the request, so the next reply goes to it.
                default:
                    break;
            }
        }
    }

    public synchronized void incomingUDPCommand(String command, String argument) {
        //if current fileRequest is more then 10000ms old, remove it.
        if (System.currentTimeMillis() - lastSinceReceivedData >= TIMOUTMS) {
            LOG.log(Level.WARN, "Previous file request timed out. Cleaning up.");
            currentRequest = null;
        }

        if (currentRequest != null) {
            LOG.log(Level.INFO, "FileHandler still busy.. ignoring command.");
            return;
        }

        LOG.log(Level.INFO, "FileHandler command:" + command + " arg:" + argument);

        FileHandler fileHand = new FileHandler();
        // Set before sending so the new request gets the full 10 seconds before the timeout check
        // can discard it.
        lastSinceReceivedData = System.currentTimeMillis();

        switch (command) {
            case "listfiles": {
                currentRequest = new ListFilesRequest();
                FileHandler.StatusRequest statusRequest = new FileHandler.StatusRequest();
                statusRequest.requestAll = true;
                fileHand.status = statusRequest;
                fileHand.requestType = 4;
                // Status queries are sent with the acknowledgement flag false, while the clear and
                // delete commands below pass true.
                cB.writePbMessage(fileHand, false);
                break;
            }
            case "fileinfo": {
                currentRequest = new FilesInfoRequest();
                FileHandler.StatusRequest statusRequest = new FileHandler.StatusRequest();
                statusRequest.fileName = argument;
                fileHand.status = statusRequest;
                fileHand.requestType = 4;
                cB.writePbMessage(fileHand, false);
                break;
            }
            case "clearfile": {
                currentRequest = new ClearFileRequest(argument);
                FileHandler.ClearRequest clearRequest = new FileHandler.ClearRequest();
                clearRequest.fileName = argument;
                fileHand.clear = clearRequest;
                fileHand.requestType = 5;
                cB.writePbMessage(fileHand, true);
                break;
            }
            case "deletefile": {
                currentRequest = new DeleteFileRequest(argument);
                FileHandler.DeleteRequest deleteRequest = new FileHandler.DeleteRequest();
                deleteRequest.fileName = argument;
                fileHand.delete = deleteRequest;
                fileHand.requestType = 3;
                cB.writePbMessage(fileHand, true);
                break;
            }
            case "fullerase": {
                // Full erase reuses DeleteFileRequest with null, which only picks the log text,
                // and sets deleteAll instead of a file name.
                currentRequest = new DeleteFileRequest(null);
                FileHandler.DeleteRequest deleteRequest = new FileHandler.DeleteRequest();
                deleteRequest.deleteAll = true;
                fileHand.delete = deleteRequest;
                fileHand.requestType = 3;
                cB.writePbMessage(fileHand, true);
                break;
            }
            case "uploadfile": {
                UploadFileRequest upload = new UploadFileRequest(cB, argument);
                // a request that sent nothing leaves the handler free for the next command
                currentRequest = upload.isSending() ? upload : null;
                break;
            }
            case "downloadfile": {
                // The constructor sends the first read request, so only the request is stored
                // here.
                currentRequest = new DownloadFileRequest(cB, argument);
                break;
            }
            // An unknown command sends nothing and leaves the handler idle, though the timestamp
            // has already been refreshed.
            default:
                // no known command found, ignoring
                break;
        }
    }
}
