package com.pritevo.anycam.api.bean.alarm;

import com.pritevo.protocol.MyUtil;

import java.io.IOException;

/**
 * Asks the device for one recorded file (an alarm picture), TLV 338. Layout, 128 bytes:
 * fileName[128], UTF-8, zero-terminated and zero-padded (at most 127 bytes of text). The device
 * answers 339 with _TLV_V_DownloadRecordResponse, then sends the file as 456 chunks and ends
 * with 471.
 */
public class _TLV_V_DownloadRecordRequest
{
	public static int GetStructSize()
	{
		return 128;
	}

	public byte[] serialize(String fileName) throws IOException
	{
		return MyUtil.fixedString(fileName, GetStructSize());
	}
}
