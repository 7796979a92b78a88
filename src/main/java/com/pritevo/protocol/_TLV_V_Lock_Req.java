package com.pritevo.protocol;

import java.nio.ByteBuffer;

/**
 * Opens a door lock, TLV 425 (0x01a9; the device answers 426 with _TLV_V_Lock_Rsp). Layout,
 * 48 bytes, little-endian: int32 deviceId, int32 action (1 = open), int32 channel,
 * int16 delayTime (seconds), int16 reserve (0), lockPwd[32] (zero-terminated, zero-padded).
 */
public class _TLV_V_Lock_Req
{
	public int deviceId;
	public int action;
	public int channel;
	public short delayTime;
	public byte[] lockPwd = new byte[32];

	public static int GetStructSize()
	{
		return 4 + 4 + 4 + 2 + 2 + 32;
	}

	public byte[] getRawData()
	{
		ByteBuffer buf = MyUtil.buffer(GetStructSize());
		buf.putInt(deviceId);
		buf.putInt(action);
		buf.putInt(channel);
		buf.putShort(delayTime);
		buf.putShort((short) 0);
		byte[] pwd = new byte[32];
		System.arraycopy(lockPwd, 0, pwd, 0, Math.min(lockPwd.length, 31));
		buf.put(pwd);
		return buf.array();
	}
}
