/*
 * Holds one Modifier message whose seven fields form a oneof, so at most one of them is set at a
 * time: two booleans, two floats, an int, a BodyCoordinate offset or a Location. modifierCase_
 * records which field is active and modifier_ holds its boxed value. Each setter switches the case
 * and replaces the value. Each getter returns the stored value only when its case is active, and
 * otherwise returns false, zero or null. writeTo and computeSerializedSize emit only the active
 * field, and mergeFrom switches the case to whichever field appears last in the input.
 */
package nl.selledor.ntp.proto.nano;

import com.google.protobuf.nano.MessageNano;

public interface ProtocolModifier {
	final class Modifier extends MessageNano {
	  /**
	   * Wire field numbers; each one equals the modifierCase_ value used for that field, so every
	   * case check below compares against these same numbers.
	   */
	  public static final int INVERTHORIZONTAL_FIELD_NUMBER = 1;
	  public static final int INVERTVERTICAL_FIELD_NUMBER = 2;
	  public static final int OFFSET_FIELD_NUMBER = 3;
	  public static final int HORIZONTALANGLEOFFSET_FIELD_NUMBER = 4;
	  public static final int INTENSITYINCREASE_FIELD_NUMBER = 5;
	  public static final int COMPASSANGLE_FIELD_NUMBER = 6;
	  public static final int LOCATION_FIELD_NUMBER = 7;

	  // Oneof: modifier_ holds the value of the field number stored in modifierCase_ (0 = none set).
	  private int modifierCase_ = 0;
	  /**
	   * Holds a Boolean, Float, Integer, BodyCoordinate or Location, matching modifierCase_; the
	   * casts in the getters and in writeTo rely on that match.
	   */
	  private Object modifier_;
	  public int getModifierCase() {
	    return this.modifierCase_;
	  }
	  /**
	   * Leaves no field set, so every has method returns false and the getters fall back to their
	   * defaults.
	   */
	  public Modifier clearModifier() {
	    this.modifierCase_ = 0;
	    this.modifier_ = null;
	    return this;
	  }

	  private static volatile nl.selledor.ntp.proto.nano.ProtocolModifier.Modifier[] _emptyArray;
	  /**
	   * Shares one zero-length array among all callers, created once under double-checked locking;
	   * the volatile field lets later calls see the finished array without taking the lock.
	   */
	  public static nl.selledor.ntp.proto.nano.ProtocolModifier.Modifier[] emptyArray() {
	    // Lazily initializes the empty array
	    if (_emptyArray == null) {
	      synchronized (
	          com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
	        if (_emptyArray == null) {
	          _emptyArray = new nl.selledor.ntp.proto.nano.ProtocolModifier.Modifier[0];
	        }
	      }
	    }
	    return _emptyArray;
	  }

	public boolean hasInvertHorizontal() {
	  return this.modifierCase_ == 1;
	}
	/**
	 * Returns false both when the field holds false and when another oneof field is active;
	 * hasInvertHorizontal tells these apart.
	 */
	public boolean getInvertHorizontal() {
	  if (this.modifierCase_ == 1) {
	    return ((Boolean) this.modifier_).booleanValue();
	  }
	  return false;
	}
	/**
	 * The boolean is autoboxed into modifier_, and any other field that was set before, for
	 * example a Location, is dropped.
	 */
	public nl.selledor.ntp.proto.nano.ProtocolModifier.Modifier setInvertHorizontal(boolean value) {
	  this.modifierCase_ = 1;
	  this.modifier_ = value;
	  return this;
	}

	public boolean hasInvertVertical() {
	  return this.modifierCase_ == 2;
	}
	public boolean getInvertVertical() {
	  if (this.modifierCase_ == 2) {
	    return ((Boolean) this.modifier_).booleanValue();
	  }
	  return false;
	}
	public nl.selledor.ntp.proto.nano.ProtocolModifier.Modifier setInvertVertical(boolean value) {
	  this.modifierCase_ = 2;
	  this.modifier_ = value;
	  return this;
	}

	public boolean hasOffset() {
	  return this.modifierCase_ == 3;
	}
	public nl.selledor.ntp.proto.nano.ProtocolBodyCoordinate.BodyCoordinate getOffset() {
	  if (this.modifierCase_ == 3) {
	    return (nl.selledor.ntp.proto.nano.ProtocolBodyCoordinate.BodyCoordinate) this.modifier_;
	  }
	  return null;
	}
	public nl.selledor.ntp.proto.nano.ProtocolModifier.Modifier setOffset(nl.selledor.ntp.proto.nano.ProtocolBodyCoordinate.BodyCoordinate value) {
	  // Null is refused so that case 3 always holds an object that writeTo and
	  // computeSerializedSize can cast and serialize.
	  if (value == null) { throw new NullPointerException(); }
	  this.modifierCase_ = 3;
	  this.modifier_ = value;
	  return this;
	}

	public boolean hasHorizontalAngleOffset() {
	  return this.modifierCase_ == 4;
	}
	public float getHorizontalAngleOffset() {
	  if (this.modifierCase_ == 4) {
	    return ((Float) this.modifier_).floatValue();
	  }
	  return 0F;
	}
	public nl.selledor.ntp.proto.nano.ProtocolModifier.Modifier setHorizontalAngleOffset(float value) {
	  this.modifierCase_ = 4;
	  this.modifier_ = value;
	  return this;
	}

	public boolean hasIntensityIncrease() {
	  return this.modifierCase_ == 5;
	}
	public int getIntensityIncrease() {
	  if (this.modifierCase_ == 5) {
	    return ((Integer) this.modifier_).intValue();
	  }
	  return 0;
	}
	public nl.selledor.ntp.proto.nano.ProtocolModifier.Modifier setIntensityIncrease(int value) {
	  this.modifierCase_ = 5;
	  this.modifier_ = value;
	  return this;
	}

	public boolean hasCompassAngle() {
	  return this.modifierCase_ == 6;
	}
	public float getCompassAngle() {
	  if (this.modifierCase_ == 6) {
	    return ((Float) this.modifier_).floatValue();
	  }
	  return 0F;
	}
	public nl.selledor.ntp.proto.nano.ProtocolModifier.Modifier setCompassAngle(float value) {
	  this.modifierCase_ = 6;
	  this.modifier_ = value;
	  return this;
	}

	public boolean hasLocation() {
	  return this.modifierCase_ == 7;
	}
	public nl.selledor.ntp.proto.nano.ProtocolLocation.Location getLocation() {
	  if (this.modifierCase_ == 7) {
	    return (nl.selledor.ntp.proto.nano.ProtocolLocation.Location) this.modifier_;
	  }
	  return null;
	}
	public nl.selledor.ntp.proto.nano.ProtocolModifier.Modifier setLocation(nl.selledor.ntp.proto.nano.ProtocolLocation.Location value) {
	  if (value == null) { throw new NullPointerException(); }
	  this.modifierCase_ = 7;
	  this.modifier_ = value;
	  return this;
	}


	    public Modifier() {
	      clear();
	    }

	    /**
	     * Resets the oneof and marks the cached size unknown (-1), so the next size query
	     * recomputes it instead of reusing an old value.
	     */
	    public Modifier clear() {
	      clearModifier();
	      cachedSize = -1;
	      return this;
	    }

	    @Override
	    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
	            throws java.io.IOException {
	      // Only one branch can match because modifierCase_ holds a single number; with case 0
	      // nothing is written here.
	      if (this.modifierCase_ == 1) {
	        output.writeBool(
	            1, (boolean)((Boolean) this.modifier_));
	      }
	      if (this.modifierCase_ == 2) {
	        output.writeBool(
	            2, (boolean)((Boolean) this.modifier_));
	      }
	      if (this.modifierCase_ == 3) {
	        output.writeMessage(3, (com.google.protobuf.nano.MessageNano) this.modifier_);
	      }
	      if (this.modifierCase_ == 4) {
	        output.writeFloat(
	            4, (float)((Float) this.modifier_));
	      }
	      if (this.modifierCase_ == 5) {
	        // sint32 uses zigzag encoding, so small negative values stay short; for example -1 is
	        // encoded as the varint 1.
	        output.writeSInt32(
	            5, (int)((Integer) this.modifier_));
	      }
	      if (this.modifierCase_ == 6) {
	        output.writeFloat(
	            6, (float)((Float) this.modifier_));
	      }
	      if (this.modifierCase_ == 7) {
	        output.writeMessage(7, (com.google.protobuf.nano.MessageNano) this.modifier_);
	      }
	      super.writeTo(output);
	    }

	    @Override
	    protected int computeSerializedSize() {
	      // Mirrors writeTo branch for branch; a field added to one method must be added to the
	      // other, or the cached size will not match the bytes written.
	      int size = super.computeSerializedSize();
	      if (this.modifierCase_ == 1) {
	        size += com.google.protobuf.nano.CodedOutputByteBufferNano
	            .computeBoolSize(1, (boolean)((Boolean) this.modifier_));
	      }
	      if (this.modifierCase_ == 2) {
	        size += com.google.protobuf.nano.CodedOutputByteBufferNano
	            .computeBoolSize(2, (boolean)((Boolean) this.modifier_));
	      }
	      if (this.modifierCase_ == 3) {
	        size += com.google.protobuf.nano.CodedOutputByteBufferNano
	            .computeMessageSize(3, (com.google.protobuf.nano.MessageNano) this.modifier_);
	      }
	      if (this.modifierCase_ == 4) {
	        size += com.google.protobuf.nano.CodedOutputByteBufferNano
	            .computeFloatSize(4, (float)((Float) this.modifier_));
	      }
	      if (this.modifierCase_ == 5) {
	        size += com.google.protobuf.nano.CodedOutputByteBufferNano
	            .computeSInt32Size(5, (int)((Integer) this.modifier_));
	      }
	      if (this.modifierCase_ == 6) {
	        size += com.google.protobuf.nano.CodedOutputByteBufferNano
	            .computeFloatSize(6, (float)((Float) this.modifier_));
	      }
	      if (this.modifierCase_ == 7) {
	        size += com.google.protobuf.nano.CodedOutputByteBufferNano
	            .computeMessageSize(7, (com.google.protobuf.nano.MessageNano) this.modifier_);
	      }
	      return size;
	    }

	    @Override
	    public nl.selledor.ntp.proto.nano.ProtocolModifier.Modifier mergeFrom(
	            com.google.protobuf.nano.CodedInputByteBufferNano input)
	            throws java.io.IOException {
	      while (true) {
	        // Each tag is the field number shifted left by three plus the wire type: 26 is field 3
	        // with type 2 (length-delimited), and 37 is field 4 with type 5 (32-bit). A tag of 0
	        // marks the end of input.
	        int tag = input.readTag();
	        switch (tag) {
	          case 0:
	            return this;
	          default: {
	            // Unknown fields are skipped and not kept; a false result stops parsing and
	            // returns what has been read so far.
	            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
	              return this;
	            }
	            break;
	          }
	          case 8: {
	            // Each case overwrites both modifier_ and modifierCase_, so a later oneof field in
	            // the stream overrides an earlier one.
	            this.modifier_ = input.readBool();
	            this.modifierCase_ = 1;
	            break;
	          }
	          case 16: {
	            this.modifier_ = input.readBool();
	            this.modifierCase_ = 2;
	            break;
	          }
	          case 26: {
	            // If the offset is already active, the new bytes merge into the existing
	            // BodyCoordinate; if another case is active, a fresh object replaces the old
	            // value.
	            if (this.modifierCase_ != 3) {
	              this.modifier_ = new nl.selledor.ntp.proto.nano.ProtocolBodyCoordinate.BodyCoordinate();
	            }
	            input.readMessage((com.google.protobuf.nano.MessageNano) this.modifier_);
	            this.modifierCase_ = 3;
	            break;
	          }
	          case 37: {
	            this.modifier_ = input.readFloat();
	            this.modifierCase_ = 4;
	            break;
	          }
	          case 40: {
	            this.modifier_ = input.readSInt32();
	            this.modifierCase_ = 5;
	            break;
	          }
	          case 53: {
	            this.modifier_ = input.readFloat();
	            this.modifierCase_ = 6;
	            break;
	          }
	          case 58: {
	            // Same merge rule as for the offset: an active Location is merged into, and
	            // anything else is replaced.
	            if (this.modifierCase_ != 7) {
	              this.modifier_ = new nl.selledor.ntp.proto.nano.ProtocolLocation.Location();
	            }
	            input.readMessage((com.google.protobuf.nano.MessageNano) this.modifier_);
	            this.modifierCase_ = 7;
	            break;
	          }
	        }
	      }
	    }

	    public static nl.selledor.ntp.proto.nano.ProtocolModifier.Modifier parseFrom(
	            byte[] data)
	            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
	      // Merges the whole array into a new Modifier; malformed bytes raise
	      // InvalidProtocolBufferNanoException.
	      return com.google.protobuf.nano.MessageNano.mergeFrom(new nl.selledor.ntp.proto.nano.ProtocolModifier.Modifier(), data);
	    }

	    public static nl.selledor.ntp.proto.nano.ProtocolModifier.Modifier parseFrom(
	            com.google.protobuf.nano.CodedInputByteBufferNano input)
	            throws java.io.IOException {
	      return new nl.selledor.ntp.proto.nano.ProtocolModifier.Modifier().mergeFrom(input);
	    }
	}
}
