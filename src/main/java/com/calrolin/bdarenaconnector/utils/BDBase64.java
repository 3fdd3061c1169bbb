/*
 * Converts between bytes and standard Base64 text with java.util.Base64; decoding trims
 * surrounding whitespace and reports malformed text as an IOException.
 */
package com.calrolin.bdarenaconnector.utils;

import java.io.IOException;
import java.util.Base64;

/**
 * Base64 text of the bytes that BDUniqueIdentifierUtils stores.
 */
public class BDBase64 {

	public static String encodeBytes(byte[] source) {
		return Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String text) throws IOException {
		try {
			return Base64.getDecoder().decode(text.trim());
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
