/*
 * Estimates the retransmission timeout per byte of frame, with static state shared by every
 * pending acknowledgement. updateRTTHandler divides each measured round trip by the frame size and
 * blends it into a smoothed mean and variance. timeoutRTTHandler doubles both after a timeout.
 * getRTO scales them back to milliseconds for a given payload size.
 */
package nl.selledor.hidcom.protocol;

import nl.selledor.hidcom.HIDCom;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ProtocolRTTHandler {
  private static final Logger LOG = Logger.getLogger(HIDCom.class);

  private static final int RTO_MAX = 50;
  private static final int RTO_MIN = 1;
  private static final int RTO_INIT = 20;
  private static final int G = 1;
  private static final int K = 4;

  private static final float ALPHA = 1 / 8f;
  private static final float BETA = 1 / 4f;

  private static float sRTT = 0f;
  private static float varRTT = 0f;

  private static boolean firstMeasurement = true;

  private ProtocolRTTHandler() {
    throw new IllegalStateException("Utility class");
  }

  static void updateRTTHandler(int numBytesIn, int inRTTMS) {
    // rttin = ms/B
    LOG.log(
        Level.DEBUG,
        "ProtocolRTTHandler:  numBytes: "
            + numBytesIn
            + "Bytes    RTTinMS: "
            + inRTTMS
            + "ms   firstMeasurement: "
            + firstMeasurement);

    // The eight header bytes are added here and in getRTO, so the rate is per byte of the whole
    // frame.
    final int numBytes = numBytesIn + ProtocolConstants.HEADER_SIZE;
    final float invC = (float) inRTTMS / (float) numBytes;

    if (firstMeasurement) {
      sRTT = invC;
      varRTT = invC / 2;
      firstMeasurement = false;
    } else {
      // The variance uses the old mean, so it must be updated before sRTT.
      varRTT = (1 - BETA) * varRTT + BETA * Math.abs(sRTT - invC);
      sRTT = (1 - ALPHA) * sRTT + ALPHA * invC;
    }
    LOG.log(
        Level.DEBUG,
        "ProtocolRTTHandler:  SRTT: " + sRTT + "ms/B    RTTVAR: " + varRTT + "ms/B");
  }

  static void timeoutRTTHandler() {
    sRTT *= 2;
    varRTT *= 2;
  }

  /**
   * Before any measurement, 5 payload bytes give 13 bytes and 20 × 13 = 260 ms. After a first
   * measurement of 26 ms (sRTT 2, varRTT 1), the timeout is 2×13 + max(1, 52) = 78 ms. The result
   * is kept between 13 and 650 ms.
   */
  static int getRTO(int numBytesIn) {
    final int numBytes = numBytesIn + ProtocolConstants.HEADER_SIZE;
    int rtoMS = 0;

    if (firstMeasurement) {
      rtoMS = RTO_INIT * numBytes;

      if (rtoMS > RTO_MAX * numBytes) return RTO_MAX * numBytes;
    } else {
      // rtoMS = ms/B * B = ms
      rtoMS = (int) (sRTT * numBytes + Math.max(G, K * varRTT * numBytes));

      if (rtoMS < RTO_MIN * numBytes) return RTO_MIN * numBytes;

      if (rtoMS > RTO_MAX * numBytes) return RTO_MAX * numBytes;
    }

    return rtoMS;
  }
}
