package com.pritevo.protocol;

import java.nio.ByteBuffer;

/**
 * Changes a door lock's unlock password, TLV 477 (0x1DD; the device answers 478 with
 * _GLNK_V_RenewUnlockPWDResponse). Layout, 64 bytes: oldpwd[32], newpwd[32], UTF-8,
 * zero-terminated and zero-padded (at most 31 bytes of text each).
 */
public class _GLNK_V_RenewUnlockPWDRequest
{
	private String oldpwd;
	private String newpwd;

	public void setOldpwd(String oldpwd)
	{
		this.oldpwd = oldpwd;
	}

	public void setNewpwd(String newpwd)
	{
		this.newpwd = newpwd;
	}

	public static int GetStructSize()
	{
		return 32 + 32;
	}

	public byte[] serialize()
	{
		ByteBuffer buf = MyUtil.buffer(GetStructSize());
		MyUtil.putString(buf, oldpwd, 32);
		MyUtil.putString(buf, newpwd, 32);
		return buf.array();
	}
}
