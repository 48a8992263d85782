/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters,
 * or null if MD5 is unavailable.
 */
package com.selverel.libs.util;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;

public final class Md5Util {
	
	/**
	 * Generates and returns a hex string of the md5hash of the Utf representation of str
	 */
	public static String md5Hex(String str) {
		MessageDigest md = null;
		byte messageDigest[] = null;

		InputStream is = null;
		try {
			md = MessageDigest.getInstance("MD5");
				try {
					md.update(str.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					md.update(str.getBytes());
				}
				messageDigest = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
		}

		String hex = null;
		if (null != messageDigest) {
			// Signum 1 reads the 16 digest bytes as an unsigned number; toString(16) drops leading
			// zeros, so zeros are prepended until there are 32 characters.
			BigInteger numericRep = new BigInteger(1, messageDigest);
			hex = numericRep.toString(16);
			while (hex.length() < 32) {
				hex = "0" + hex;
			}
		}
		return hex;
	}
}
