package com.pritevo.protocol;

/**
 * A result record: the answer to a format (TLV 1225) and to a bulb-mode set (TLV 1250).
 * Layout, 4 bytes: int32 result, little-endian; 1 = done, 0 = failed, other = not allowed.
 * A shorter payload reads as 0.
 */
public class TLV_V_FormatStorage_Rsp
{
	public int resuslt;

	public void deserialize(byte[] data)
	{
		resuslt = MyUtil.intAt(data, 0);
	}
}
