package com.pritevo.anycam.activity.video.playstate;

/**
 * Told when the multi view changes between 1 and 4 windows or stops or plays all of them.
 */
public interface IVideoViewState
{
	/** visibility: of the windows besides the focus one. */
	void updateVideoNumbers(int viewNums, int visibility, boolean allStop);
}
