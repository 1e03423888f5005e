/*
 * Request signing for the cloud calls: a random nonce, the parts sorted and joined, and a hex
 * HMAC-SHA256 of that text under the SecretKey.
 */
package com.dortano.utils;

import java.util.Arrays;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtil {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

	public static String randomString(long seed, int length) {
		Random random = new Random(seed ^ System.nanoTime());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/** Sorts the parts lexicographically and joins them with no separator. */
	public static String joinSorted(String... parts) {
		String[] sorted = parts.clone();
		for (int i = 0; i < sorted.length; i++) {
			sorted[i] = String.valueOf(sorted[i]);
		}
		Arrays.sort(sorted);
		StringBuilder sb = new StringBuilder();
		for (String s : sorted) {
			sb.append(s);
		}
		return sb.toString();
	}

	public static String hmacSha256(String key, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(String.valueOf(key).getBytes("UTF-8"), "HmacSHA256"));
		StringBuilder sb = new StringBuilder();
		for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
