package com.pritevo.protocol;

import java.nio.ByteBuffer;

/**
 * Formats one storage card, TLV 1224 (0x4C8; the device answers 1225 with
 * TLV_V_FormatStorage_Rsp). Layout, 4 bytes, little-endian: int32 StorageID.
 */
public class TLV_V_FormatStorage_Req
{
	public int StorageID;

	public static int GetStructSize()
	{
		return 4;
	}

	public byte[] seriealize()
	{
		ByteBuffer buf = MyUtil.buffer(GetStructSize());
		buf.putInt(StorageID);
		return buf.array();
	}
}
