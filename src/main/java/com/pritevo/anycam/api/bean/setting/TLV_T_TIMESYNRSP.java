package com.pritevo.anycam.api.bean.setting;

import com.pritevo.protocol.MyUtil;

import java.io.IOException;

/**
 * Answer to _TLV_V_TIMESYNREQ, TLV 1008 (0x3F0). Layout, 4 bytes: int32 result, little-endian;
 * 1 = the clock was set.
 */
public class TLV_T_TIMESYNRSP
{
	public int result;

	public static int GetStructSize()
	{
		return 4;
	}

	public static TLV_T_TIMESYNRSP deserialize(byte[] data, int offset) throws IOException
	{
		MyUtil.need(data, offset, GetStructSize());
		TLV_T_TIMESYNRSP rsp = new TLV_T_TIMESYNRSP();
		rsp.result = MyUtil.intAt(data, offset);
		return rsp;
	}
}
