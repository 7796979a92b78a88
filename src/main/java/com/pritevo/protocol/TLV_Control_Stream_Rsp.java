package com.pritevo.protocol;

/**
 * Answer to TLV_Control_Stream_Req, TLV 1072. Layout, 4 bytes: int32 result (1 = done),
 * little-endian. A shorter payload reads as 0.
 */
public class TLV_Control_Stream_Rsp
{
	public int resuslt;

	public void deserialize(byte[] data)
	{
		resuslt = MyUtil.intAt(data, 0);
	}
}
