package com.pritevo.protocol;

import java.nio.ByteBuffer;

/**
 * Stream quality request, TLV 431 (the device answers 432). Layout, 8 bytes, little-endian:
 * int16 channel, int16 reserve (0), int32 mode (OWSP_StreamType).
 */
public class _TLV_V_VideoModeRequest
{
	public short channel;
	public int mode;

	public static int GetStructSize()
	{
		return 2 + 2 + 4;
	}

	public byte[] serialize()
	{
		ByteBuffer buf = MyUtil.buffer(GetStructSize());
		buf.putShort(channel);
		buf.putShort((short) 0);
		buf.putInt(mode);
		return buf.array();
	}
}
