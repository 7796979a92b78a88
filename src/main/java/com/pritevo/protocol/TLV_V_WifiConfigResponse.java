package com.pritevo.protocol;

/**
 * Answer to the Wi-Fi configuration request (TLV 435), TLV 436. Layout, 4 bytes: int32 result,
 * little-endian; 0x01 or 0x30 = the device took the network. A shorter payload reads as 0.
 */
public class TLV_V_WifiConfigResponse
{
	public int result;

	public void deserialize(byte[] data)
	{
		result = MyUtil.intAt(data, 0);
	}
}
