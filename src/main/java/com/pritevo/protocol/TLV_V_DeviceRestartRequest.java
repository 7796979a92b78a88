package com.pritevo.protocol;

/**
 * Reboots the device, TLV 465 (0x1D1; the device answers 466 with
 * TLV_V_DeviceRestartResponse). Layout, 4 bytes: int32 reserve (0), little-endian.
 */
public class TLV_V_DeviceRestartRequest
{
	public int reserve;

	public static int GetStructSize()
	{
		return 4;
	}

	public byte[] serialize()
	{
		return MyUtil.buffer(GetStructSize()).putInt(reserve).array();
	}
}
