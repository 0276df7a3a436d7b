/*
 * Pairs one optional Pattern with a repeated list of Modifier messages in a protobuf nano message.
 * clear sets the pattern to null and the list to a shared empty array. writeTo and
 * computeSerializedSize walk the list with the same null checks. mergeFrom appends each run of
 * modifier entries to the existing array rather than replacing it.
 */
package nl.selledor.ntp.proto.nano;

public interface ProtocolModifiedPattern {
public final static class ModifiedPattern extends
        com.google.protobuf.nano.MessageNano {

    private static volatile ModifiedPattern[] _emptyArray;
    public static ModifiedPattern[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ModifiedPattern[0];
                }
            }
        }
        return _emptyArray;
    }

    // optional Pattern pattern = 1;
    public ProtocolPattern.Pattern pattern;

    // repeated Modifier modifiers = 2;
    public ProtocolModifier.Modifier[] modifiers;

    public ModifiedPattern() {
        clear();
    }

    public ModifiedPattern clear() {
        pattern = null;
        // Uses the shared zero-length array instead of null so that callers can read
        // modifiers.length directly. writeTo still tolerates null.
        modifiers = ProtocolModifier.Modifier.emptyArray();
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(
            com.google.protobuf.nano.CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (pattern != null) {
            output.writeMessage(1, this.pattern);
        }
        // Null elements are skipped silently, so the list that comes back from parsing can be
        // shorter than the array that was written.
        if (modifiers != null && modifiers.length > 0) {
            for (int i = 0; i < modifiers.length; i++) {
                ProtocolModifier.Modifier element = modifiers[i];
                if (element != null) {
                    output.writeMessage(2, element);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (pattern != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeMessageSize(1, this.pattern);
        }
        if (modifiers != null && modifiers.length > 0) {
            for (int i = 0; i < modifiers.length; i++) {
                ProtocolModifier.Modifier element = modifiers[i];
                if (element != null) {
                    // Each element costs its own tag and length prefix. The loop applies the same
                    // null skip as writeTo so the computed size matches the bytes written.
                    size += com.google.protobuf.nano.CodedOutputByteBufferNano
                            .computeMessageSize(2, element);
                }
            }
        }
        return size;
    }

    @Override
    public ModifiedPattern mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!com.google.protobuf.nano.WireFormatNano
                            .parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    if (pattern == null) {
                        pattern = new ProtocolPattern.Pattern();
                    }
                    input.readMessage(pattern);
                    break;
                }
                // getRepeatedFieldArrayLength counts the run of consecutive tag-18 entries
                // starting at the current one, then rewinds the input. The array is grown once for
                // the whole run.
                case 18: {
                    int arrayLength = com.google.protobuf.nano.WireFormatNano
                            .getRepeatedFieldArrayLength(input, 18);
                    int i = modifiers == null ? 0 : modifiers.length;
                    ProtocolModifier.Modifier[] newArray =
                            new ProtocolModifier.Modifier[i + arrayLength];
                    // Earlier modifiers are copied to the front, so repeated runs accumulate. For
                    // example, with 2 existing entries and a run of 3, newArray has length 5 and
                    // slots 0 and 1 keep the old elements.
                    if (i != 0) {
                        java.lang.System.arraycopy(modifiers, 0, newArray, 0, i);
                    }
                    // Every entry but the last is followed by the next tag-18 tag, which is
                    // consumed here. For the last entry, the outer loop reads the following tag
                    // itself. In the example above, slots 2 and 3 are filled here and slot 4
                    // below.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new ProtocolModifier.Modifier();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = new ProtocolModifier.Modifier();
                    input.readMessage(newArray[i]);
                    // The field is replaced only after the whole run has been read.
                    modifiers = newArray;
                    break;
                }
            }
        }
    }

    public static ModifiedPattern parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new ModifiedPattern(), data);
    }

    public static ModifiedPattern parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new ModifiedPattern().mergeFrom(input);
    }
}
}
