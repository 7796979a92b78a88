package com.pritevo.protocol;

/**
 * Stream quality of a live channel, the mode field of _TLV_V_VideoModeRequest.
 */
public class OWSP_StreamType
{
	public static final int OWSP_VIEWMODE_HD = 0;
	public static final int OWSP_VIEWMODE_SD = 1;
}
