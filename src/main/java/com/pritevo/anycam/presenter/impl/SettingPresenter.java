package com.pritevo.anycam.presenter.impl;

import com.pritevo.anycam.IView.ISettingView;
import com.pritevo.anycam.model.ISetttingModel;
import com.pritevo.anycam.presenter.ISettingPresenter;

/**
 * The notification switch of the settings screen: shows the user's stored mode and stores a change.
 * The view keeps the mode per user, so the user name is not needed here.
 */
public class SettingPresenter implements ISettingPresenter {
	private final ISettingView view;

	public SettingPresenter(ISettingView view, String userName) {
		this.view = view;
	}

	@Override
	public void initNotifyView() {
		view.updateNotigyView(view.loadSettings().getNotifyMode());
	}

	@Override
	public void saveNotifyNode(boolean checked) {
		ISetttingModel model = view.loadSettings();
		model.setNotifyMode(checked);
		view.saveNotifyMode(model);
		view.updateNotigyView(checked);
	}
}
