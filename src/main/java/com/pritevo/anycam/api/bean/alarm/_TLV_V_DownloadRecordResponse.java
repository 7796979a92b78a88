package com.pritevo.anycam.api.bean.alarm;

import com.pritevo.protocol.MyUtil;

import java.io.IOException;

/**
 * Answer to _TLV_V_DownloadRecordRequest, TLV 339. Layout, 8 bytes, little-endian: int32 result
 * (1 = the file follows), int32 length (its size in bytes).
 */
public class _TLV_V_DownloadRecordResponse
{
	public int result;
	public int length;

	public static int GetStructSize()
	{
		return 4 + 4;
	}

	public static _TLV_V_DownloadRecordResponse deserialize(byte[] data, int offset) throws IOException
	{
		MyUtil.need(data, offset, GetStructSize());
		_TLV_V_DownloadRecordResponse rsp = new _TLV_V_DownloadRecordResponse();
		rsp.result = MyUtil.intAt(data, offset);
		rsp.length = MyUtil.intAt(data, offset + 4);
		return rsp;
	}
}
