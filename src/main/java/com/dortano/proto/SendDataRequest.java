/*
 * The data message both ways: field 1 the header (a Device), field 2 the data bytes (SN frames),
 * field 3 the data type. Built for each command the app pushes to the meter and parsed from the
 * meter's send-data request, with protobuf-java's coded streams.
 */
package com.dortano.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Unset fields keep these defaults, and so do fields absent from parsed bytes. toByteArray writes
 * all three fields even at their defaults.
 */
public final class SendDataRequest {
	private Device header = Device.getDefaultInstance();
	private ByteString data = ByteString.EMPTY;
	private EddtTarget dataType = EddtTarget.EDDT_manufatureSvr;

	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * Each tag is the field number shifted left three bits plus the wire type. So 10 is field 1
	 * and 18 is field 2, both length-delimited, and 24 is field 3 as a varint. readTag returns 0
	 * at the end of the bytes, which ends the loop. Other fields are skipped, and skipField
	 * returns false only on an end-group tag, which stops reading.
	 */
	public static SendDataRequest parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
		SendDataRequest result = new SendDataRequest();
		CodedInputStream input = CodedInputStream.newInstance(bytes);
		try {
			for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
				if (tag == 10) {
					// If field 1 appears twice, the later header replaces the earlier one rather
					// than merging into it.
					result.header = input.readMessage(Device.PARSER, ExtensionRegistryLite.getEmptyRegistry());
				} else if (tag == 18) {
					result.data = input.readBytes();
				} else if (tag == 24) {
					result.dataType = EddtTarget.forNumber(input.readEnum());
				} else if (!input.skipField(tag)) {
					break;
				}
			}
		} catch (InvalidProtocolBufferException e) {
			// Rethrown as it is because InvalidProtocolBufferException is itself an IOException,
			// and the clause below would otherwise wrap it and lose its type.
			throw e;
		} catch (IOException e) {
			throw new InvalidProtocolBufferException(e.getMessage());
		}
		return result;
	}

	public SendDataRequest getSendBody() {
		// Returns the same instance, not a copy.
		return this;
	}

	public byte[] getRecords() {
		return data.toByteArray();
	}

	/**
	 * The array is sized as the sum of each field's tag, length and payload. For example, an empty
	 * header and empty data take 2 bytes each: one tag byte and a zero length.
	 */
	public byte[] toByteArray() {
		try {
		byte[] out = new byte[CodedOutputStream.computeMessageSize(1, header)
				+ CodedOutputStream.computeBytesSize(2, data)
				+ CodedOutputStream.computeEnumSize(3, dataType.getNumber())];
		CodedOutputStream output = CodedOutputStream.newInstance(out);
		output.writeMessage(1, header);
		output.writeBytes(2, data);
		output.writeEnum(3, dataType.getNumber());
		// Throws if the computed size and the bytes actually written disagree, so the array is
		// always exactly filled.
		output.checkNoSpaceLeft();
		return out;
		} catch (IOException e) {
			// A write past the array's end raises an IOException subclass, which is rethrown here
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Setters write straight into one instance, and build returns that instance itself. Setters
	 * called after build still change the message it returned.
	 */
	public static final class Builder {
		private final SendDataRequest result = new SendDataRequest();

		public Builder setHeader(Device value) {
			result.header = value;
			return this;
		}

		public Builder setData(ByteString value) {
			result.data = value;
			return this;
		}

		public Builder setDataType(EddtTarget value) {
			result.dataType = value;
			return this;
		}

		public SendDataRequest build() {
			return result;
		}
	}
}
