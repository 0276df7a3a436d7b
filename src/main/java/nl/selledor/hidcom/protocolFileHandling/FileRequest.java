/*
 * Each put takes one device reply and reports whether the command ended or continues.
 */
package nl.selledor.hidcom.protocolFileHandling;

public interface FileRequest {
    enum returnState {
        ERROR,
        DONE,
        BUSSY
    }
    returnState put(nl.selledor.ntp.proto.nano.ProtocolFileHandler.FileHandler msg);
}
