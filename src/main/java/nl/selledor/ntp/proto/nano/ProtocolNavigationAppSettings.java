/*
 * Defines NavigationAppSettings, a message that carries an activated Route, a next Waypoint, a
 * list of rendezvous Waypoints, a status code and a nested TimingSettings with two double
 * intervals. Both message classes follow the same cycle. clear resets the fields to their defaults
 * and invalidates the cached size. writeTo and computeSerializedSize emit only the fields that
 * differ from those defaults. mergeFrom reads tags until the input ends, merging into nested
 * objects that already exist and appending repeated entries. Fields are public and set directly;
 * only mergeFrom filters values, dropping status codes outside 0 to 5.
 */
package nl.selledor.ntp.proto.nano;

import com.google.protobuf.nano.MessageNano;

public interface ProtocolNavigationAppSettings {
	// NavigationAppSettings
	final class NavigationAppSettings extends MessageNano {
		/**
		 * Nested message with two double fields; a value of exactly +0.0 counts as unset and is
		 * left off the wire.
		 */
		public static final class TimingSettings extends MessageNano {
			public double minFeedbackIntervalFarSec;
			public double minFeedbackIntervalNearSec;

			private static volatile nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings.TimingSettings[] _emptyArray;
			public static nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings.TimingSettings[] emptyArray() {
				if (_emptyArray == null) {
					synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
						if (_emptyArray == null) {
							_emptyArray = new nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings.TimingSettings[0];
						}
					}
				}
				return _emptyArray;
			}

			public TimingSettings() {
				clear();
			}

			public TimingSettings clear() {
				this.minFeedbackIntervalFarSec = 0.0;
				this.minFeedbackIntervalNearSec = 0.0;
				cachedSize = -1;
				return this;
			}

			@Override
			public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
				// Compares bit patterns rather than using !=, so -0.0, whose bits differ from 0.0,
				// is written, and so is NaN; only +0.0 is skipped.
				if (Double.doubleToLongBits(
						this.minFeedbackIntervalFarSec) != Double.doubleToLongBits(0.0)) {
					output.writeDouble(1, this.minFeedbackIntervalFarSec);
				}
				if (Double.doubleToLongBits(
						this.minFeedbackIntervalNearSec) != Double.doubleToLongBits(0.0)) {
					output.writeDouble(2, this.minFeedbackIntervalNearSec);
				}
				super.writeTo(output);
			}

			@Override
			protected int computeSerializedSize() {
				// Each field that is set adds a one-byte tag plus eight bytes, so with both fields
				// set the size is 18.
				int size = super.computeSerializedSize();
				if (Double.doubleToLongBits(this.minFeedbackIntervalFarSec)
						!= Double.doubleToLongBits(0.0)) {
					size += com.google.protobuf.nano.CodedOutputByteBufferNano
							.computeDoubleSize(1, this.minFeedbackIntervalFarSec);
				}
				if (Double.doubleToLongBits(this.minFeedbackIntervalNearSec)
						!= Double.doubleToLongBits(0.0)) {
					size += com.google.protobuf.nano.CodedOutputByteBufferNano
							.computeDoubleSize(2, this.minFeedbackIntervalNearSec);
				}
				return size;
			}

			@Override
			public nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings.TimingSettings mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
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
						// Tag 9 is field 1 with wire type 1 (64-bit), and tag 17 is field 2 with
						// the same type.
						case 9: {
							this.minFeedbackIntervalFarSec = input.readDouble();
							break;
						}
						case 17: {
							this.minFeedbackIntervalNearSec = input.readDouble();
							break;
						}
					}
				}
			}

			public static nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings.TimingSettings parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
				return com.google.protobuf.nano.MessageNano.mergeFrom(new nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings.TimingSettings(), data);
			}

			public static nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings.TimingSettings parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
				return new nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings.TimingSettings().mergeFrom(input);
			}
		}

		/**
		 * For each nested message, null means absent; writeTo and computeSerializedSize skip null
		 * fields.
		 */
		public nl.selledor.ntp.proto.nano.ProtocolRoute.Route activatedRoute;
		public nl.selledor.ntp.proto.nano.ProtocolWaypoint.Waypoint nextWaypoint;
		/**
		 * clear sets this to the shared empty array rather than null; null entries are skipped
		 * when the array is written or sized.
		 */
		public nl.selledor.ntp.proto.nano.ProtocolWaypoint.Waypoint[] rendezvousPoints;
		public nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings.TimingSettings timingSettings;
		public int status;

		private static volatile nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings[] _emptyArray;
		public static nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings[] emptyArray() {
			if (_emptyArray == null) {
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (_emptyArray == null) {
						_emptyArray = new nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings[0];
					}
				}
			}
			return _emptyArray;
		}

		public NavigationAppSettings() {
			clear();
		}

		/**
		 * Drops the references to nested objects rather than clearing them, so objects obtained
		 * earlier keep their contents.
		 */
		public NavigationAppSettings clear() {
			this.activatedRoute = null;
			this.nextWaypoint = null;
			this.status = 0;
			this.rendezvousPoints = nl.selledor.ntp.proto.nano.ProtocolWaypoint.Waypoint.emptyArray();
			this.timingSettings = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
			// Fields are written in field-number order, so status (field 3) goes out before the
			// rendezvous points (field 4) even though it is declared after them.
			if (this.activatedRoute != null) {
				output.writeMessage(1, this.activatedRoute);
			}
			if (this.nextWaypoint != null) {
				output.writeMessage(2, this.nextWaypoint);
			}
			if (this.status != 0) {
				output.writeInt32(3, this.status);
			}
			// Each element is written as its own field-4 entry, so three points produce three
			// tagged messages.
			if (this.rendezvousPoints != null && this.rendezvousPoints.length > 0) {
				for (int i = 0; i < this.rendezvousPoints.length; i++) {
					nl.selledor.ntp.proto.nano.ProtocolWaypoint.Waypoint element = this.rendezvousPoints[i];
					if (element != null) {
						output.writeMessage(4, element);
					}
				}
			}
			if (this.timingSettings != null) {
				output.writeMessage(5, this.timingSettings);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			// Must mirror writeTo exactly, including the skipping of null elements, or the cached
			// size will disagree with the bytes written.
			int size = super.computeSerializedSize();
			if (this.activatedRoute != null) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano
						.computeMessageSize(1, this.activatedRoute);
			}
			if (this.nextWaypoint != null) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano
						.computeMessageSize(2, this.nextWaypoint);
			}
			if (this.status != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano
						.computeInt32Size(3, this.status);
			}
			if (this.rendezvousPoints != null && this.rendezvousPoints.length > 0) {
				for (int i = 0; i < this.rendezvousPoints.length; i++) {
					nl.selledor.ntp.proto.nano.ProtocolWaypoint.Waypoint element = this.rendezvousPoints[i];
					if (element != null) {
						size += com.google.protobuf.nano.CodedOutputByteBufferNano
								.computeMessageSize(4, element);
					}
				}
			}
			if (this.timingSettings != null) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano
						.computeMessageSize(5, this.timingSettings);
			}
			return size;
		}

		@Override
		public nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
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
						// Repeated occurrences of field 1 merge into the same Route instead of
						// replacing it; call clear first to start from an empty object.
						if (this.activatedRoute == null) {
							this.activatedRoute = new nl.selledor.ntp.proto.nano.ProtocolRoute.Route();
						}
						input.readMessage(this.activatedRoute);
						break;
					}
					case 18: {
						if (this.nextWaypoint == null) {
							this.nextWaypoint = new nl.selledor.ntp.proto.nano.ProtocolWaypoint.Waypoint();
						}
						input.readMessage(this.nextWaypoint);
						break;
					}
					case 24: {
						// Only 0 to 5 are accepted; any other number is ignored and status keeps
						// its earlier value, so a 7 leaves a previous 2 in place.
						int value = input.readInt32();
						switch (value) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
								this.status = value;
								break;
						}
						break;
					}
					case 34: {
						// Counts how many consecutive field-4 entries follow, then appends them
						// after the points already held. With 2 points held and 3 incoming,
						// newArray has 5 slots: slots 0 and 1 are copied and slots 2 to 4 are
						// read.
						int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 34);
						int i = this.rendezvousPoints == null ? 0 : this.rendezvousPoints.length;
						nl.selledor.ntp.proto.nano.ProtocolWaypoint.Waypoint[] newArray = new nl.selledor.ntp.proto.nano.ProtocolWaypoint.Waypoint[i + arrayLength];
						if (i != 0) {
							System.arraycopy(this.rendezvousPoints, 0, newArray, 0, i);
						}
						// Each read except the last consumes the following tag, which
						// getRepeatedFieldArrayLength has already found to be 34; the tag after
						// the last entry is left for the outer loop's readTag.
						for (; i < newArray.length - 1; i++) {
							newArray[i] = new nl.selledor.ntp.proto.nano.ProtocolWaypoint.Waypoint();
							input.readMessage(newArray[i]);
							input.readTag();
						}
						// Last one without readTag.
						newArray[i] = new nl.selledor.ntp.proto.nano.ProtocolWaypoint.Waypoint();
						input.readMessage(newArray[i]);
						this.rendezvousPoints = newArray;
						break;
					}
					case 42: {
						// Like the Route, an existing TimingSettings is merged into rather than
						// replaced.
						if (this.timingSettings == null) {
							this.timingSettings = new nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings.TimingSettings();
						}
						input.readMessage(this.timingSettings);
						break;
					}
				}
			}
		}

		public static nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
			// Merges the whole array into a new instance; malformed bytes raise
			// InvalidProtocolBufferNanoException.
			return com.google.protobuf.nano.MessageNano.mergeFrom(new nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings(), data);
		}

		public static nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
			return new nl.selledor.ntp.proto.nano.ProtocolNavigationAppSettings.NavigationAppSettings().mergeFrom(input);
		}
	}
}
