package com.pritevo.protocol;

import java.nio.ByteBuffer;

/**
 * Turns a channel's audio and video on (1) or off (0), TLV 1071 (the device answers 1072).
 * Layout, 8 bytes, little-endian: int32 audio, int32 video.
 */
public class TLV_Control_Stream_Req
{
	public int audio;
	public int video;

	public static int GetStructSize()
	{
		return 4 + 4;
	}

	public byte[] seriealize()
	{
		ByteBuffer buf = MyUtil.buffer(GetStructSize());
		buf.putInt(audio);
		buf.putInt(video);
		return buf.array();
	}
}
