package com.pritevo.anycam.notification;

/**
 * Runs the chosen way of telling the user about an alarm.
 */
public class NotifiyUtils {
	private INotify notify;

	public void setNotifyType(INotify notify) {
		this.notify = notify;
	}

	public void startNotify() {
		if (notify != null) {
			notify.notifyUser();
		}
	}

	public void stop() {
		if (notify != null) {
			notify.stopNotify();
		}
	}
}
