/*
 * Holds one sent frame that is waiting for acknowledgement and resends it on timeout; each
 * instance owns a single-thread scheduler. The constructor schedules run after the retransmission
 * timeout from ProtocolRTTHandler. Each run resends through ProtocolHandler, widens the estimate
 * and schedules itself again. cleanUp, called when the ACK arrives, feeds the elapsed time back
 * into the estimator and stops the scheduler.
 */
package nl.selledor.hidcom.protocol;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import nl.selledor.hidcom.HIDCom;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ProtocolAck implements Runnable {
  private static final Logger LOG = Logger.getLogger(HIDCom.class);
  private static final int MAX_ACK_RETRIES = 10;

  private long startTime;
  private int ackRetries = MAX_ACK_RETRIES;
  private byte[] msg;

  private ProtocolHandler protoHandler;
  private final ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
  private int rtoTime = 0;

  ProtocolAck(byte[] data, ProtocolHandler protocolHandler) {
    this.startTime = System.currentTimeMillis();
    this.msg = data;
    this.protoHandler = protocolHandler;

    this.rtoTime = ProtocolRTTHandler.getRTO(this.msg.length);

    service.schedule(this, rtoTime, TimeUnit.MILLISECONDS);
  }

  /**
   * Elapsed time counts from construction, so after resends it includes every earlier timeout.
   */
  void cleanUp() {
    int rttTime = (int) (System.currentTimeMillis() - this.startTime);

    LOG.log(Level.DEBUG, "PAH cleanup call after " + rttTime + "ms  obj: " + this.toString());

    ProtocolRTTHandler.updateRTTHandler(this.msg.length, rttTime);

    service.shutdownNow();
  }

  @Override
  public void run() {
    LOG.log(Level.DEBUG, "TIMEOUT! after RTO: " + rtoTime + "  obj:" + this.toString());

    this.protoHandler.resendMessage(msg);

    ProtocolRTTHandler.timeoutRTTHandler();
    this.rtoTime = ProtocolRTTHandler.getRTO(this.msg.length);

    service.schedule(this, rtoTime, TimeUnit.MILLISECONDS);

    // After MAX_ACK_RETRIES timeouts the scheduler is shut down, which cancels the run scheduled
    // just above.
    ackRetries--;
    if (ackRetries == 0) {

      LOG.log(Level.DEBUG, "Reached max number of retries! Deleting obj:" + this.toString());
      service.shutdownNow();
    }
  }
}
