package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;
import com.pritevo.anycam.activity.video.PlayArguments;

/**
 * What a tap on a channel does in the multi view: play it, or stop it while it plays.
 */
public interface IChannelPlayState
{
	void performAction(MultiVideoView mv, PlayArguments args);
}
