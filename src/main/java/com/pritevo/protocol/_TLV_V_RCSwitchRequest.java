package com.pritevo.protocol;

import java.nio.ByteBuffer;

/**
 * Sets a remote-controlled switch, TLV 1063 (0x0427; the device answers 1064 with
 * _TLV_T_REMOTE_CONTROL_SWITCH_RSP). Layout, 8 bytes, little-endian: int32 Switch_Type
 * (1 music, 2 feeding, 3 fisheye), int32 Switch_Value (0 off / 1 on, fisheye 1..3).
 */
public class _TLV_V_RCSwitchRequest
{
	public int Switch_Type;
	public int Switch_Value;

	public static int GetStructSize()
	{
		return 4 + 4;
	}

	public byte[] getRawByte()
	{
		ByteBuffer buf = MyUtil.buffer(GetStructSize());
		buf.putInt(Switch_Type);
		buf.putInt(Switch_Value);
		return buf.array();
	}
}
