package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;

/**
 * The focus window plays and does not record: the action starts recording.
 */
public class StartRecodVideo implements IRecordState
{
	@Override
	public boolean getRecording()
	{
		return true;
	}

	@Override
	public void actionRecord(MultiVideoView mv, String filename)
	{
		mv.mFocusVideo.startRecordVideo(filename);
	}
}
