package nl.selledor.ntp.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface ProtocolWaypoint {
  /**
   * No code reads a field of this message, so it holds none: it encodes as empty and skips
   * whatever it is given to decode.
   */
  public static final class Waypoint extends MessageNano {

    private static volatile Waypoint[] _emptyArray;
    public static Waypoint[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Waypoint[0];
          }
        }
      }
      return _emptyArray;
    }

    public Waypoint() {
      cachedSize = -1;
    }

    @Override
    public Waypoint mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
          return this;
        }
      }
    }
  }
}
