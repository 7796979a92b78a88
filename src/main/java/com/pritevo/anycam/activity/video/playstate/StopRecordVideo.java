package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;

/**
 * The focus window records: the action stops it.
 */
public class StopRecordVideo implements IRecordState
{
	@Override
	public boolean getRecording()
	{
		return false;
	}

	@Override
	public void actionRecord(MultiVideoView mv, String filename)
	{
		mv.mFocusVideo.stopRecordVideo();
	}
}
