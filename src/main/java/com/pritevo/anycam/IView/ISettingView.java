package com.pritevo.anycam.IView;

import com.pritevo.anycam.model.ISetttingModel;

/**
 * The settings screen as its presenter sees it: the stored notification mode and its switch.
 */
public interface ISettingView {
	ISetttingModel loadSettings();

	void saveNotifyMode(ISetttingModel model);

	void updateNotigyView(boolean isNotify);
}
