package com.pritevo.protocol;

import java.io.IOException;

/**
 * Answer to _TLV_V_RCSwitchRequest, TLV 1064 (0x0428). Layout, 4 bytes: int32 result,
 * little-endian; 1 = switched.
 */
public class _TLV_T_REMOTE_CONTROL_SWITCH_RSP
{
	public int result;

	public static int GetStructSize()
	{
		return 4;
	}

	public static _TLV_T_REMOTE_CONTROL_SWITCH_RSP deserialize(byte[] data, int offset) throws IOException
	{
		MyUtil.need(data, offset, GetStructSize());
		_TLV_T_REMOTE_CONTROL_SWITCH_RSP rsp = new _TLV_T_REMOTE_CONTROL_SWITCH_RSP();
		rsp.result = MyUtil.intAt(data, offset);
		return rsp;
	}
}
