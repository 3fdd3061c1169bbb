/*
 * Hashes a pair of old and new ids into one SHA-256 hex string.
 */
package com.calrolin.bdarenaconnector.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BDHashing {

	/**
	 * SHA-256, in hex, of the old and the new id, so that the server can check a replacement.
	 */
	public static String hashForUDID(String oldUDID, String newUDID) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// The separator keeps ("ab","c") and ("a","bc") apart; a null id is hashed as the text
		// null.
		byte[] hash = digest.digest((oldUDID + "|" + newUDID).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			// %02x writes a negative byte as unsigned, so -1 becomes ff and 10 becomes 0a, giving
			// 64 lowercase hex characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
