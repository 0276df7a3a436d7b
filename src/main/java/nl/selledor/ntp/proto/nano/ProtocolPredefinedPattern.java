package nl.selledor.ntp.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface ProtocolPredefinedPattern {
  /**
   * No code reads a field of this message, so it holds none: it encodes as empty and skips
   * whatever it is given to decode.
   */
  public static final class PredefinedPattern extends MessageNano {

    public PredefinedPattern() {
      cachedSize = -1;
    }

    @Override
    public PredefinedPattern mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
          return this;
        }
      }
    }
  }
}
