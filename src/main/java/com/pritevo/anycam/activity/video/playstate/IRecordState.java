package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;

/**
 * The next record action of the focus window, as SingleVideoView.getRecordVideoState() gives it.
 */
public interface IRecordState
{
	/** Whether the focus window records once actionRecord has run. */
	boolean getRecording();

	/** Starts recording into filename, or stops recording (filename unused). */
	void actionRecord(MultiVideoView mv, String filename);
}
