/* Stand-in for the LangTao push SDK (com.langtao.ltpushtwo), which no registry serves: the receiver of pushed messages. */
package com.langtao.ltpushtwo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.langtao.ltpushtwo.utils.AlarmMessage;

/**
 * A subclass is declared in the app's manifest with an intent filter for {@link #ACTION}; each
 * broadcast carries one push event ({@link #EXTRA_EVENT}) and its message, which onReceive hands
 * to the matching callback.
 */
public abstract class LTAliMessageReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.langtao.ltpushtwo.action.RECEIVE";
	public static final String EXTRA_EVENT = "event";
	public static final String EXTRA_MESSAGE = "message";

	public static final String EVENT_NOTIFICATION = "notification";
	public static final String EVENT_NOTIFICATION_CLICKED_WITH_NO_ACTION = "clickedWithNoAction";
	public static final String EVENT_NOTIFICATION_OPENED = "opened";
	public static final String EVENT_NOTIFICATION_RECEIVED_IN_APP = "receivedInApp";
	public static final String EVENT_NOTIFICATION_REMOVED = "removed";
	public static final String EVENT_MESSAGE = "message";

	/** Sends a push event with its message to this app's receivers. */
	public static void deliver(Context context, String event, AlarmMessage message) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_EVENT, event);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION.equals(intent.getAction())) {
			return;
		}
		String event = intent.getStringExtra(EXTRA_EVENT);
		AlarmMessage message = (AlarmMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
		if (EVENT_NOTIFICATION.equals(event)) {
			onLTAliNotification(context, message);
		} else if (EVENT_NOTIFICATION_CLICKED_WITH_NO_ACTION.equals(event)) {
			onLTAliNotificationClickedWithNoAction(context, message);
		} else if (EVENT_NOTIFICATION_OPENED.equals(event)) {
			onLTAliNotificationOpened(context, message);
		} else if (EVENT_NOTIFICATION_RECEIVED_IN_APP.equals(event)) {
			onLTAliNotificationReceivedInApp(context, message);
		} else if (EVENT_NOTIFICATION_REMOVED.equals(event)) {
			onLTAliNotificationRemoved(context, message);
		} else if (EVENT_MESSAGE.equals(event)) {
			onLTAliMessage(context, message);
		}
	}

	protected abstract void onLTAliNotification(Context context, AlarmMessage alarmMessage);

	protected abstract void onLTAliNotificationClickedWithNoAction(Context context, AlarmMessage alarmMessage);

	protected abstract void onLTAliNotificationOpened(Context context, AlarmMessage alarmMessage);

	protected abstract void onLTAliNotificationReceivedInApp(Context context, AlarmMessage alarmMessage);

	protected abstract void onLTAliNotificationRemoved(Context context, AlarmMessage alarmMessage);

	protected abstract void onLTAliMessage(Context context, AlarmMessage alarmMessage);
}
