package com.pritevo.anycam.utils;

/**
 * The device password in the form GlnkChannel.setMetaData(byte[]...) takes.
 */
public class Encrypt {
	/** The camera SDK stand-in reads the password as text, so these are the password's bytes. */
	public static byte[] getEncryPwdByte(String pwd) {
		return pwd.getBytes();
	}
}
