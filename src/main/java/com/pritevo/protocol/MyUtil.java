package com.pritevo.protocol;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Byte helpers for the device TLV payloads. All numbers in the payloads are little-endian;
 * text fields are fixed-size, zero-terminated and zero-padded.
 */
public class MyUtil
{
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * The 4 bytes of value, most significant first (big-endian). Callers that need
	 * little-endian reverse them.
	 */
	public byte[] int2bytes(int value)
	{
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/**
	 * Writes text into a field of size bytes: at most size - 1 bytes of its UTF-8 form, then
	 * zeros up to size.
	 */
	public static void putString(ByteBuffer buf, String text, int size)
	{
		buf.put(fixedString(text, size));
	}

	public static byte[] fixedString(String text, int size)
	{
		byte[] field = new byte[size];
		if (text != null)
		{
			byte[] b = text.getBytes(UTF8);
			System.arraycopy(b, 0, field, 0, Math.min(b.length, size - 1));
		}
		return field;
	}

	/**
	 * A little-endian int at offset, or 0 when data holds fewer than 4 bytes there.
	 */
	public static int intAt(byte[] data, int offset)
	{
		if (data == null || offset < 0 || data.length - offset < 4)
		{
			return 0;
		}
		return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
				| (data[offset + 3] & 0xff) << 24;
	}

	/**
	 * Throws EOFException unless data holds size bytes from offset on.
	 */
	public static void need(byte[] data, int offset, int size) throws IOException
	{
		if (data == null || offset < 0 || data.length - offset < size)
		{
			throw new EOFException("need " + size + " bytes at " + offset);
		}
	}

	/**
	 * A little-endian buffer for a payload of size bytes.
	 */
	public static ByteBuffer buffer(int size)
	{
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}
}
