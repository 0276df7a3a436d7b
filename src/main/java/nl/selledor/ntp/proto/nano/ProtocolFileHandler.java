/*
 * Encodes and decodes the file-handling messages with the nano protobuf runtime. FileHandler is
 * the outer envelope. It carries a request type and, as nested messages, save, read, delete,
 * status or clear requests or a FileStatus answer. FilePart is the file piece that FilePartRequest
 * and FileStatus wrap. For each message, writeTo writes the fields that are set and
 * computeSerializedSize counts exactly those fields, while mergeFrom reads tags until the input
 * ends, creating nested messages as their tags appear and skipping unknown fields.
 */
package nl.selledor.ntp.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface ProtocolFileHandler {
  /**
   * A request on the files in the device's flash, or the device's answer to one. requestType
   * tells which request is set: 1 save, 2 read, 3 delete, 4 status, 5 clear. An answer carries a
   * fileStatus. Fields at their default and unset messages are left out of the encoding.
   */
  public static final class FileHandler extends MessageNano {

    /**
     * A piece of a file: data[0] holds the bytes from start on. length is the piece's length in
     * a read or a save, and the whole file's length in a status answer. Null entries of data are
     * not written.
     */
    public static final class FilePart extends MessageNano {

      /**
       * name, like every string in these messages, may be null; writeTo and computeSerializedSize
       * check for null before comparing with the empty string.
       */
      public String name;
      public int start;
      public int length;
      /**
       * Each element becomes one field-4 entry on the wire; clear() sets the shared empty array,
       * so the loops below run zero times.
       */
      public byte[][] data;

      public FilePart() {
        clear();
      }

      public FilePart clear() {
        name = "";
        start = 0;
        length = 0;
        data = WireFormatNano.EMPTY_BYTES_ARRAY;
        // -1 makes the next size request recompute the size rather than reuse a stale one.
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (name != null && !name.equals("")) {
          output.writeString(1, name);
        }
        if (start != 0) {
          // start and length are unsigned varints: an offset of 300 takes two bytes, 0xAC 0x02,
          // after the tag.
          output.writeUInt32(2, start);
        }
        if (length != 0) {
          output.writeUInt32(3, length);
        }
        // Entries go out in array order, each with its own tag and length prefix.
        if (data != null) {
          for (byte[] element : data) {
            if (element != null) {
              output.writeBytes(4, element);
            }
          }
        }
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (name != null && !name.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(1, name);
        }
        if (start != 0) {
          size += CodedOutputByteBufferNano.computeUInt32Size(2, start);
        }
        if (length != 0) {
          size += CodedOutputByteBufferNano.computeUInt32Size(3, length);
        }
        // This loop must skip exactly the entries writeTo skips, or the counted size would not
        // match the bytes written.
        if (data != null) {
          for (byte[] element : data) {
            if (element != null) {
              size += CodedOutputByteBufferNano.computeBytesSize(4, element);
            }
          }
        }
        return size;
      }

      @Override
      public FilePart mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
            // Tag 10 is field 1 with wire type 2 (1 * 8 + 2), the length-prefixed name.
            case 10: {
              name = input.readString();
              break;
            }
            case 16: {
              start = input.readUInt32();
              break;
            }
            case 24: {
              length = input.readUInt32();
              break;
            }
            case 34: {
              // New entries are appended after any existing ones; the last one skips readTag so
              // the loop reads the next field's tag.
              int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
              // Worked case: data already holds 1 entry and the input has 3 consecutive field-4
              // entries, so arrayLength is 3, i starts at 1 and newArray has 4 slots; the loop
              // fills slots 1 and 2, reading the next entry's tag after each, and slot 3 is read
              // after the loop.
              int i = data == null ? 0 : data.length;
              // getRepeatedFieldArrayLength counts only the run of consecutive field-4 entries; a
              // field-4 entry that comes after another field starts a new pass through this case
              // and is appended in turn.
              byte[][] newArray = new byte[i + arrayLength][];
              if (i != 0) {
                System.arraycopy(data, 0, newArray, 0, i);
              }
              for (; i < newArray.length - 1; i++) {
                newArray[i] = input.readBytes();
                input.readTag();
              }
              newArray[i] = input.readBytes();
              // data is replaced only after every entry has been read, so a read that throws
              // leaves the old array in place.
              data = newArray;
              break;
            }
          }
        }
      }
    }

    /**
     * The answer to a request: the file it is about, and for a listing the number of files that
     * still follow this one (0 for the last).
     */
    public static final class FileStatus extends MessageNano {

      public FilePart filePart;
      public int fileIndex;

      public FileStatus() {
        clear();
      }

      public FileStatus clear() {
        filePart = null;
        fileIndex = 0;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // A null filePart writes nothing, so a decoder sees filePart as null, not as an empty
        // part.
        if (filePart != null) {
          output.writeMessage(1, filePart);
        }
        // A fileIndex of 0 is left out, so the last entry of a listing carries no field 2 and
        // decodes as 0.
        if (fileIndex != 0) {
          output.writeUInt32(2, fileIndex);
        }
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (filePart != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(1, filePart);
        }
        if (fileIndex != 0) {
          size += CodedOutputByteBufferNano.computeUInt32Size(2, fileIndex);
        }
        return size;
      }

      @Override
      public FileStatus mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
            case 10: {
              // A second field-1 occurrence merges into the existing part instead of replacing it:
              // scalars are overwritten and data entries are appended.
              if (filePart == null) {
                filePart = new FilePart();
              }
              input.readMessage(filePart);
              break;
            }
            case 16: {
              fileIndex = input.readUInt32();
              break;
            }
          }
        }
      }
    }

    /**
     * A request that carries one file part; ReadRequest and SaveRequest have this one field.
     */
    public abstract static class FilePartRequest extends MessageNano {

      public FilePart file;

      /**
       * clear() lives here rather than in a constructor, so each subclass constructor calls it to
       * start with file null.
       */
      public FilePartRequest clear() {
        file = null;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (file != null) {
          output.writeMessage(1, file);
        }
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (file != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(1, file);
        }
        return size;
      }

      /**
       * The declared return type is FilePartRequest, so a caller decoding into a ReadRequest or
       * SaveRequest gets the same object back but needs a cast to use it as the subclass.
       */
      @Override
      public FilePartRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
            case 10: {
              // As in FileStatus, a repeated field 1 merges into the same FilePart.
              if (file == null) {
                file = new FilePart();
              }
              input.readMessage(file);
              break;
            }
          }
        }
      }
    }

    /**
     * Read file.length bytes of file.name from file.start.
     */
    public static final class ReadRequest extends FilePartRequest {

      /**
       * Calls clear() so file starts null, since the abstract base has no constructor that does
       * this.
       */
      public ReadRequest() {
        clear();
      }
    }

    /**
     * Write file.data[0] into file.name at file.start; file.length is that piece's length.
     */
    public static final class SaveRequest extends FilePartRequest {

      public SaveRequest() {
        clear();
      }
    }

    /**
     * The status of every file (requestAll) or of the one named.
     */
    public static final class StatusRequest extends MessageNano {

      public boolean requestAll;
      public String fileName;

      public StatusRequest() {
        clear();
      }

      public StatusRequest clear() {
        requestAll = false;
        fileName = "";
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // false is the default and is left out, so only a true flag reaches the wire; a decoder
        // that finds no field 1 keeps false.
        if (requestAll) {
          output.writeBool(1, requestAll);
        }
        // The two fields are encoded independently; nothing stops requestAll and a fileName from
        // being sent together.
        if (fileName != null && !fileName.equals("")) {
          output.writeString(2, fileName);
        }
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (requestAll) {
          size += CodedOutputByteBufferNano.computeBoolSize(1, requestAll);
        }
        if (fileName != null && !fileName.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(2, fileName);
        }
        return size;
      }

      @Override
      public StatusRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
            case 8: {
              requestAll = input.readBool();
              break;
            }
            case 18: {
              fileName = input.readString();
              break;
            }
          }
        }
      }
    }

    /**
     * Empty the named file without deleting it.
     */
    public static final class ClearRequest extends MessageNano {

      public String fileName;

      public ClearRequest() {
        clear();
      }

      public ClearRequest clear() {
        fileName = "";
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (fileName != null && !fileName.equals("")) {
          // An empty name encodes as an empty message, the same bytes as a freshly built
          // ClearRequest.
          output.writeString(1, fileName);
        }
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (fileName != null && !fileName.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(1, fileName);
        }
        return size;
      }

      @Override
      public ClearRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
            case 10: {
              fileName = input.readString();
              break;
            }
          }
        }
      }
    }

    /**
     * Delete the named file, or every file (deleteAll).
     */
    public static final class DeleteRequest extends MessageNano {

      public String fileName;
      public boolean deleteAll;

      public DeleteRequest() {
        clear();
      }

      public DeleteRequest clear() {
        fileName = "";
        deleteAll = false;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // fileName and deleteAll are independent; both may be sent at once.
        if (fileName != null && !fileName.equals("")) {
          output.writeString(1, fileName);
        }
        // Like requestAll, deleteAll is written only when true.
        if (deleteAll) {
          output.writeBool(2, deleteAll);
        }
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (fileName != null && !fileName.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(1, fileName);
        }
        if (deleteAll) {
          size += CodedOutputByteBufferNano.computeBoolSize(2, deleteAll);
        }
        return size;
      }

      @Override
      public DeleteRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
            case 10: {
              fileName = input.readString();
              break;
            }
            case 16: {
              deleteAll = input.readBool();
              break;
            }
          }
        }
      }
    }

    /**
     * Nothing ties requestType to the sub-message that is set: writeTo writes every non-null one,
     * so callers must keep the two consistent.
     */
    public int requestType;
    public SaveRequest save;
    public ReadRequest read;
    public DeleteRequest delete;
    public StatusRequest status;
    public ClearRequest clear;
    public FileStatus fileStatus;

    public FileHandler() {
      clear();
    }

    /**
     * Every sub-message becomes null, so a reused FileHandler encodes as empty until fields are
     * set again.
     */
    public FileHandler clear() {
      requestType = 0;
      save = null;
      read = null;
      delete = null;
      status = null;
      clear = null;
      fileStatus = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // requestType 0 is not written, and a decoder that sees no field 1 leaves it at 0, so 0
      // means that no request type was sent.
      if (requestType != 0) {
        output.writeInt32(1, requestType);
      }
      // Sub-messages go out in field order 2 to 7, each as a tag, a length prefix taken from the
      // sub-message's size, and its bytes.
      if (save != null) {
        output.writeMessage(2, save);
      }
      if (read != null) {
        output.writeMessage(3, read);
      }
      if (delete != null) {
        output.writeMessage(4, delete);
      }
      if (status != null) {
        output.writeMessage(5, status);
      }
      if (clear != null) {
        output.writeMessage(6, clear);
      }
      // fileStatus, field 7, is the answer side; a message carries it next to a request if both
      // are set.
      if (fileStatus != null) {
        output.writeMessage(7, fileStatus);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Each term must use the same condition as in writeTo, because the message is written into a
      // buffer of this size.
      if (requestType != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, requestType);
      }
      if (save != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(2, save);
      }
      if (read != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(3, read);
      }
      if (delete != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(4, delete);
      }
      if (status != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(5, status);
      }
      if (clear != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(6, clear);
      }
      if (fileStatus != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(7, fileStatus);
      }
      return size;
    }

    @Override
    public FileHandler mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at the end of the input or at the end of the current length-limited
          // sub-message, which ends the loop.
          case 0:
            return this;
          default: {
            // Unknown tags are skipped; parseUnknownField returns false only on an end-group tag,
            // which ends this message.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            requestType = input.readInt32();
            break;
          }
          // Message fields use wire type 2, so their tags are field * 8 + 2: 18 for save (field
          // 2), 26 for read, 34 for delete, 42 for status, 50 for clear and 58 for fileStatus.
          case 18: {
            // A sub-message that already exists is merged into rather than replaced, so decoding
            // into a reused FileHandler without clear() keeps fields the input does not carry.
            if (save == null) {
              save = new SaveRequest();
            }
            input.readMessage(save);
            break;
          }
          case 26: {
            if (read == null) {
              read = new ReadRequest();
            }
            input.readMessage(read);
            break;
          }
          case 34: {
            if (delete == null) {
              delete = new DeleteRequest();
            }
            input.readMessage(delete);
            break;
          }
          case 42: {
            if (status == null) {
              status = new StatusRequest();
            }
            input.readMessage(status);
            break;
          }
          case 50: {
            if (clear == null) {
              clear = new ClearRequest();
            }
            input.readMessage(clear);
            break;
          }
          case 58: {
            if (fileStatus == null) {
              fileStatus = new FileStatus();
            }
            input.readMessage(fileStatus);
            break;
          }
        }
      }
    }
  }
}
