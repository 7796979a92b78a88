package com.pritevo.anycam.api.bean.setting;

import com.pritevo.protocol.MyUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Sets the device clock, TLV 1007 (0x3EF; the device answers 1008 with TLV_T_TIMESYNRSP).
 * Layout, 20 bytes, little-endian int32s: sec (epoch seconds), usec (the milliseconds of that
 * second), zone (offset from UTC in seconds), dst (daylight offset in seconds, 0 outside daylight
 * time), istwelve (0 = 24-hour clock, 1 = 12-hour).
 */
public class _TLV_V_TIMESYNREQ
{
	public int sec;
	public int usec;
	public int zone;
	public int dst;
	public int istwelve;

	public static int GetStructSize()
	{
		return 5 * 4;
	}

	public byte[] serialize() throws IOException
	{
		ByteBuffer buf = MyUtil.buffer(GetStructSize());
		buf.putInt(sec);
		buf.putInt(usec);
		buf.putInt(zone);
		buf.putInt(dst);
		buf.putInt(istwelve);
		return buf.array();
	}
}
