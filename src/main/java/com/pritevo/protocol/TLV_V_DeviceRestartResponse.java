package com.pritevo.protocol;

import java.io.IOException;

/**
 * Answer to TLV_V_DeviceRestartRequest, TLV 466. Layout, 4 bytes: int32 reserve,
 * little-endian; 1 = the device reboots.
 */
public class TLV_V_DeviceRestartResponse
{
	public int reserve;

	public static int GetStructSize()
	{
		return 4;
	}

	public static TLV_V_DeviceRestartResponse deserialize(byte[] data, int offset) throws IOException
	{
		MyUtil.need(data, offset, GetStructSize());
		TLV_V_DeviceRestartResponse rsp = new TLV_V_DeviceRestartResponse();
		rsp.reserve = MyUtil.intAt(data, offset);
		return rsp;
	}
}
