/*
 * Wraps a oneof group named home whose only member is a Location. The group is stored as an
 * untyped home_ object together with homeCase_, which records the member in use: 0 for none, 1 for
 * the location. The getter, writeTo, computeSerializedSize and mergeFrom all check homeCase_
 * before casting home_. The setter and mergeFrom are the only paths that set the case to 1.
 */
package nl.selledor.ntp.proto.nano;

public interface ProtocolHomingAppLocation {
public final static class HomingAppLocation extends
        com.google.protobuf.nano.MessageNano {

    private static volatile HomingAppLocation[] _emptyArray;
    public static HomingAppLocation[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new HomingAppLocation[0];
                }
            }
        }
        return _emptyArray;
    }

    public static final int LOCATION_FIELD_NUMBER = 1;
    /**
     * Invariant: when homeCase_ is 1, home_ holds a non-null Location; after clearHome it is 0 and
     * home_ is null.
     */
    private int homeCase_ = 0;
    private java.lang.Object home_;

    public int getHomeCase() {
        return this.homeCase_;
    }

    public HomingAppLocation clearHome() {
        homeCase_ = 0;
        home_ = null;
        return this;
    }


    // optional Location Location = 1;
    public boolean hasLocation() {
        return homeCase_ == LOCATION_FIELD_NUMBER;
    }
    /**
     * Returns null rather than throwing when the oneof holds nothing, so callers should test
     * hasLocation or check for null.
     */
    public ProtocolLocation.Location getLocation() {
        if (homeCase_ == LOCATION_FIELD_NUMBER) {
            return (ProtocolLocation.Location) home_;
        }
        return null;
    }
    /**
     * Rejecting null keeps the invariant that case 1 always has a Location to cast and write.
     */
    public HomingAppLocation setLocation(ProtocolLocation.Location value) {
        if (value == null) {
            throw new java.lang.NullPointerException();
        }
        homeCase_ = LOCATION_FIELD_NUMBER;
        home_ = value;
        return this;
    }

    public HomingAppLocation() {
        clear();
    }

    /**
     * Clearing the oneof resets both the case and the payload together, so they cannot drift
     * apart.
     */
    public HomingAppLocation clear() {
        clearHome();
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(
            com.google.protobuf.nano.CodedOutputByteBufferNano output)
            throws java.io.IOException {
        if (homeCase_ == LOCATION_FIELD_NUMBER) {
            output.writeMessage(1, (ProtocolLocation.Location)home_);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (homeCase_ == LOCATION_FIELD_NUMBER) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeMessageSize(1, (ProtocolLocation.Location)home_);
        }
        return size;
    }

    @Override
    public HomingAppLocation mergeFrom(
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
                // If the oneof already holds a Location, the new bytes merge into it. Otherwise
                // any other content is dropped and a fresh Location is read.
                case 10: {
                    if (homeCase_ != LOCATION_FIELD_NUMBER) {
                        home_ = new ProtocolLocation.Location();
                    }
                    input.readMessage((ProtocolLocation.Location)home_);
                    homeCase_ = LOCATION_FIELD_NUMBER;
                    break;
                }
            }
        }
    }

    public static HomingAppLocation parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new HomingAppLocation(), data);
    }

    public static HomingAppLocation parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
        return new HomingAppLocation().mergeFrom(input);
    }
}
}
