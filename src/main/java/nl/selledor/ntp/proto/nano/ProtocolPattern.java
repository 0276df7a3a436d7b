/*
 * Defines the Pattern message: a name, a fixed32 id, a priority, a list of Action messages, a
 * total duration, a body part code and a display id. clear sets priority to 4 and every other
 * field to zero, an empty string or an empty array. writeTo and computeSerializedSize leave out
 * any field equal to those defaults. mergeFrom accepts priority only in the range 1 to 4 and
 * bodyPart only in 0 to 14, ignoring other values, and appends incoming actions to those already
 * held.
 */
package nl.selledor.ntp.proto.nano;

import com.google.protobuf.nano.MessageNano;

public interface ProtocolPattern {
	// Pattern
	final class Pattern extends MessageNano {
	// Priority values
	public static final int Now = 1;
	public static final int Whenever = 2;
	public static final int Whatever = 3;
	public static final int Undefined = 4; // default priority

		public String name;
		/**
		 * Written as fixed32, so it always takes four bytes after its tag, whether its value is
		 * large, small or negative.
		 */
		public int id;
		public int priority;
		public nl.selledor.ntp.proto.nano.ProtocolAction.Action[] actions;
		public int totalDuration;
		public int bodyPart;
		public int displayID;

		private static volatile nl.selledor.ntp.proto.nano.ProtocolPattern.Pattern[] _emptyArray;
		public static nl.selledor.ntp.proto.nano.ProtocolPattern.Pattern[] emptyArray() {
			if (_emptyArray == null) {
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (_emptyArray == null) {
						_emptyArray = new nl.selledor.ntp.proto.nano.ProtocolPattern.Pattern[0];
					}
				}
			}
			return _emptyArray;
		}

		public Pattern() {
			clear();
		}

		/**
		 * priority starts at 4 rather than 0, which is why writeTo compares priority against 4.
		 * The empty name lets writeTo call equals on it without a null check.
		 */
		public Pattern clear() {
			this.name = "";
			this.id = 0;
			this.priority = 4;
			this.actions = nl.selledor.ntp.proto.nano.ProtocolAction.Action.emptyArray();
			this.totalDuration = 0;
			this.bodyPart = 0;
			this.displayID = 0;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
			// name must be non-null here because equals is called on it; an empty name is omitted.
			if (!this.name.equals("")) {
				output.writeString(1, this.name);
			}
			if (this.priority != 4) {
				output.writeInt32(2, this.priority);
			}
			if (this.actions != null && this.actions.length > 0) {
				for (int i = 0; i < this.actions.length; i++) {
					nl.selledor.ntp.proto.nano.ProtocolAction.Action element = this.actions[i];
					if (element != null) {
						output.writeMessage(3, element);
					}
				}
			}
			if (this.id != 0) {
				output.writeFixed32(4, this.id);
			}
			// A negative totalDuration or bodyPart is sign-extended by int32 encoding and takes
			// ten bytes, while displayID, written as uint32, never takes more than five.
			if (this.totalDuration != 0) {
				output.writeInt32(5, this.totalDuration);
			}
			if (this.bodyPart != 0) {
				output.writeInt32(6, this.bodyPart);
			}
			if (this.displayID != 0) {
				output.writeUInt32(7, this.displayID);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			// Must mirror writeTo field for field, including the default of 4 for priority, or the
			// cached size will not match the output.
			if (!this.name.equals("")) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano
						.computeStringSize(1, this.name);
			}
			if (this.priority != 4) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano
						.computeInt32Size(2, this.priority);
			}
			if (this.actions != null && this.actions.length > 0) {
				for (int i = 0; i < this.actions.length; i++) {
					nl.selledor.ntp.proto.nano.ProtocolAction.Action element = this.actions[i];
					if (element != null) {
						size += com.google.protobuf.nano.CodedOutputByteBufferNano
								.computeMessageSize(3, element);
					}
				}
			}
			if (this.id != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano
						.computeFixed32Size(4, this.id);
			}
			if (this.totalDuration != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano
						.computeInt32Size(5, this.totalDuration);
			}
			if (this.bodyPart != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano
						.computeInt32Size(6, this.bodyPart);
			}
			if (this.displayID != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano
						.computeUInt32Size(7, this.displayID);
			}
			return size;
		}

		@Override
		public nl.selledor.ntp.proto.nano.ProtocolPattern.Pattern mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws java.io.IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 10: {
						this.name = input.readString();
						break;
					}
					case 16: {
						// Values outside 1 to 4, including 0, are ignored and priority keeps its
						// earlier value; a freshly cleared Pattern therefore stays at 4 when a 0
						// arrives.
						int value = input.readInt32();
						switch (value) {
							case 1:
							case 2:
							case 3:
							case 4:
								this.priority = value;
								break;
						}
						break;
					}
					case 26: {
						// Appends a run of consecutive field-3 entries after the actions already
						// held, so 1 action held plus 2 read gives an array of 3.
						int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 26);
						int i = this.actions == null ? 0 : this.actions.length;
						nl.selledor.ntp.proto.nano.ProtocolAction.Action[] newArray = new nl.selledor.ntp.proto.nano.ProtocolAction.Action[i + arrayLength];
						if (i != 0) {
							System.arraycopy(this.actions, 0, newArray, 0, i);
						}
						for (; i < newArray.length - 1; i++) {
							newArray[i] = new nl.selledor.ntp.proto.nano.ProtocolAction.Action();
							input.readMessage(newArray[i]);
							input.readTag();
						}
						// Last one without readTag.
						newArray[i] = new nl.selledor.ntp.proto.nano.ProtocolAction.Action();
						input.readMessage(newArray[i]);
						this.actions = newArray;
						break;
					}
					case 37: {
						this.id = input.readFixed32();
						break;
					}
					case 40: {
						this.totalDuration = input.readInt32();
						break;
					}
					case 48: {
						// bodyPart accepts 0 to 14 only; a 15, for example, is dropped and the
						// previous value stays.
						int value = input.readInt32();
						switch (value) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 11:
							case 12:
							case 13:
							case 14:
								this.bodyPart = value;
								break;
						}
						break;
					}
					case 56: {
						this.displayID = input.readUInt32();
						break;
					}
				}
			}
		}

		public static nl.selledor.ntp.proto.nano.ProtocolPattern.Pattern parseFrom(byte[] data)
				throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
			// Merges the whole array into a new Pattern; malformed bytes raise
			// InvalidProtocolBufferNanoException.
			return com.google.protobuf.nano.MessageNano.mergeFrom(new nl.selledor.ntp.proto.nano.ProtocolPattern.Pattern(), data);
		}

		public static nl.selledor.ntp.proto.nano.ProtocolPattern.Pattern parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws java.io.IOException {
			return new nl.selledor.ntp.proto.nano.ProtocolPattern.Pattern().mergeFrom(input);
		}
	}
}
