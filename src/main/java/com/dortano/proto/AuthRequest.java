/*
 * The reply to the meter's auth request: field 1 the base response (a DeviceRequest), field 2 the
 * certificate bytes. Only built and written, with protobuf-java's coded output.
 */
package com.dortano.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class AuthRequest {
	private final DeviceRequest productInfo;
	private final ByteString certificate;

	private AuthRequest(Builder builder) {
		productInfo = builder.productInfo;
		certificate = builder.certificate;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * The buffer is sized exactly from both fields' encoded sizes, so checkNoSpaceLeft confirms
	 * every byte was filled. Both fields are written, tag included, even when they are left at
	 * their defaults.
	 */
	public byte[] toByteArray() {
		try {
		byte[] out = new byte[CodedOutputStream.computeMessageSize(1, productInfo)
				+ CodedOutputStream.computeBytesSize(2, certificate)];
		CodedOutputStream output = CodedOutputStream.newInstance(out);
		output.writeMessage(1, productInfo);
		output.writeBytes(2, certificate);
		output.checkNoSpaceLeft();
		return out;
		} catch (IOException e) {
			// An IOException, such as running out of room in the array, is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	public static final class Builder {
		/**
		 * The defaults are an empty DeviceRequest and empty certificate bytes, so an unset field
		 * still encodes as an empty field 1 or 2.
		 */
		private DeviceRequest productInfo = DeviceRequest.getDefaultInstance();
		private ByteString certificate = ByteString.EMPTY;

		public Builder setProductInfo(DeviceRequest value) {
			productInfo = value;
			return this;
		}

		public Builder setCertificate(ByteString value) {
			certificate = value;
			return this;
		}

		public AuthRequest build() {
			return new AuthRequest(this);
		}
	}
}
