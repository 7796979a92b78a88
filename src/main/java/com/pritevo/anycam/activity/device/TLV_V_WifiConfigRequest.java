package com.pritevo.anycam.activity.device;

/**
 * Puts a camera on a Wi-Fi network through its hotspot, TLV 435 (the device answers 436 with
 * com.pritevo.protocol.TLV_V_WifiConfigResponse). Layout, 192 bytes: name[32] (the device id),
 * ssid[128], password[32]; the caller fills them zero-terminated, and the rest stays zero.
 * DeviceAddApActivity names this class without an import, so it lives in that package.
 */
public class TLV_V_WifiConfigRequest
{
	public byte[] name = new byte[32];
	public byte[] ssid = new byte[128];
	public byte[] password = new byte[32];

	public static int GetStructSize()
	{
		return 32 + 128 + 32;
	}

	public byte[] serialize()
	{
		byte[] out = new byte[GetStructSize()];
		System.arraycopy(name, 0, out, 0, 32);
		System.arraycopy(ssid, 0, out, 32, 128);
		System.arraycopy(password, 0, out, 160, 32);
		return out;
	}
}
