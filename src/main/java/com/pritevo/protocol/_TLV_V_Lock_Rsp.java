package com.pritevo.protocol;

/**
 * Answer to _TLV_V_Lock_Req, TLV 426 (0x01aa). Layout, 4 bytes: int32 result, little-endian;
 * 1 = opened. A shorter payload reads as 0.
 */
public class _TLV_V_Lock_Rsp
{
	public int result;

	public void deserialize(byte[] data)
	{
		result = MyUtil.intAt(data, 0);
	}
}
