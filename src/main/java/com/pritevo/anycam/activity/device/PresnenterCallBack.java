package com.pritevo.anycam.activity.device;

/**
 * Result of a presenter's work, handed back to its screen.
 */
public interface PresnenterCallBack {
	void onAcivityResult(Object... result);
}
