package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.SingleVideoView;

/**
 * Told when another window of the multi view becomes the focus window.
 */
public interface IFocusViewChange
{
	void updateOldFocusInfo(SingleVideoView video, boolean isRecord, boolean isTalk, boolean isAudio);

	void updateNewFocusInfo(SingleVideoView video, boolean isRecord, boolean isTalk, boolean isAudio, int streamType,
			int playingChannel);
}
