package com.pritevo.protocol;

import java.nio.ByteBuffer;

/**
 * The floodlight mode: the answer to a mode query (TLV 1248, asked with 1247) and the body of a
 * mode set (TLV 1249, answered by 1250 with TLV_V_FormatStorage_Rsp). Layout, 12 bytes,
 * little-endian: int32 mode (0 night, 1 full colour, 2 intelligent, 3 manual), int32 key
 * (brightness 0..100), int32 reserve.
 */
public class _TLV_T_BULBMODE_RSP
{
	public int mode;
	public int key;
	public int reserve;

	public _TLV_T_BULBMODE_RSP()
	{
	}

	public _TLV_T_BULBMODE_RSP(int mode, int key, int reserve)
	{
		this.mode = mode;
		this.key = key;
		this.reserve = reserve;
	}

	public static int GetStructSize()
	{
		return 4 + 4 + 4;
	}

	public byte[] seriealize()
	{
		ByteBuffer buf = MyUtil.buffer(GetStructSize());
		buf.putInt(mode);
		buf.putInt(key);
		buf.putInt(reserve);
		return buf.array();
	}

	/**
	 * Fields the payload does not hold read as 0.
	 */
	public void deserilize(byte[] data)
	{
		mode = MyUtil.intAt(data, 0);
		key = MyUtil.intAt(data, 4);
		reserve = MyUtil.intAt(data, 8);
	}
}
