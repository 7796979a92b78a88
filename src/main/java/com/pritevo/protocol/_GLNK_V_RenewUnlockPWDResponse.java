package com.pritevo.protocol;

/**
 * Answer to _GLNK_V_RenewUnlockPWDRequest, TLV 478 (0x1DE). Layout, 4 bytes: int32 result,
 * little-endian; 1 = changed. A shorter payload reads as 0.
 */
public class _GLNK_V_RenewUnlockPWDResponse
{
	public int result;

	public void deserilize(byte[] data)
	{
		result = MyUtil.intAt(data, 0);
	}
}
