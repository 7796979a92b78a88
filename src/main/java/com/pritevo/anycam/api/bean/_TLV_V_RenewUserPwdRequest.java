/*
 * Builds a fixed 64-byte request holding a user name, an old password and a new password as
 * zero-terminated byte fields. packetData and packetDataByte fill the fields the same way,
 * truncating each string so one zero byte always fits, then serialize them; the first returns the
 * bytes as a String, the second returns the raw bytes.
 */
package com.pritevo.anycam.api.bean;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class _TLV_V_RenewUserPwdRequest
{
	/**
	 * Fixed widths 32, 16 and 16; new arrays start all zero, so unused tail bytes are zero
	 * padding.
	 */
	byte[] name; // 32
	byte[] oldpwd; // 16
	byte[] newpwd; // 16

	public _TLV_V_RenewUserPwdRequest()
	{
		name = new byte[32];
		oldpwd = new byte[16];
		newpwd = new byte[16];
	}

	/**
	 * Writes name, oldpwd, newpwd back to back, always 64 bytes since the arrays are allocated at
	 * those sizes.
	 */
	public byte[] serialize() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.write(name, 0, 32);
		dos.write(oldpwd, 0, 16);
		dos.write(newpwd, 0, 16);
		baos.close();
		dos.close();

		return baos.toByteArray();
	}

	public static int GetStructSize()
	{
		// Equals the byte count serialize produces: 64.
		return 32 + 16 + 16;
	}

	public static String packetData(String username, String oldPass, String newPass)
	{

		_TLV_V_RenewUserPwdRequest channel_request = new _TLV_V_RenewUserPwdRequest();
		byte[] temp;
		int length;
		// getBytes uses the platform default charset; a 20-byte password keeps bytes 0 to 14 and
		// byte 15 becomes the terminator.
		temp = oldPass.getBytes();
		length = temp.length;
		if (length > 15)
		{
			length = 15;
		}
		for (int i = 0; i < length; i++)
		{
			channel_request.oldpwd[i] = temp[i];
		}
		channel_request.oldpwd[length] = 0;

		temp = newPass.getBytes();
		length = temp.length;
		// leave room for the terminating zero
		if (length > 15)
		{
			length = 15;
		}
		for (int i = 0; i < length; i++)
		{
			channel_request.newpwd[i] = temp[i];
		}
		channel_request.newpwd[length] = 0;

		temp = username.getBytes();
		length = temp.length;
		// The name allows up to 31 bytes so index 31 can hold the zero.
		if (length > 31)
		{
			length = 31;
		}
		for (int i = 0; i < length; i++)
		{
			channel_request.name[i] = temp[i];
		}
		channel_request.name[length] = 0;
		String packetData = null;
		try
		{
			// Bytes are turned back into a String with the default charset.
			packetData = new String(channel_request.serialize());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Null if serialize threw.
		return packetData;
	}

	public static byte[] packetDataByte(String username, String oldPass, String newPass)
	{
		_TLV_V_RenewUserPwdRequest channel_request = new _TLV_V_RenewUserPwdRequest();
		byte[] temp;
		int length;

		temp = oldPass.getBytes();
		length = temp.length;
		// leave room for the terminating zero
		if (length > 15)
		{
			length = 15;
		}
		for (int i = 0; i < length; i++)
		{
			channel_request.oldpwd[i] = temp[i];
		}
		channel_request.oldpwd[length] = 0;

		temp = newPass.getBytes();
		length = temp.length;
		if (length > 15)
		{
			length = 15;
		}
		for (int i = 0; i < length; i++)
		{
			channel_request.newpwd[i] = temp[i];
		}
		channel_request.newpwd[length] = 0;

		temp = username.getBytes();
		length = temp.length;
		if (length > 31)
		{
			length = 31;
		}
		for (int i = 0; i < length; i++)
		{
			channel_request.name[i] = temp[i];
		}
		channel_request.name[length] = 0;
		byte[] packetData = null;
		try
		{
			// Returns null if serialize throws, otherwise the 64-byte array.
			packetData = channel_request.serialize();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return packetData;
	}
}
