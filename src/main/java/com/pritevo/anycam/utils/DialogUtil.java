package com.pritevo.anycam.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The app-wide "loading" dialog: one progress dialog at a time. {@code showLoadingDialog} shows it (a new call
 * replaces the one showing), {@code showDialog} shows it again if it was built and is hidden, and
 * {@code dismissDialog} closes it (nothing happens when none shows). Every call may come from any thread: the
 * work runs on the main thread, in the order of the calls.
 */
public class DialogUtil {

	private static final DialogUtil INSTANCE = new DialogUtil();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/** Calls not run yet, in the order they were made; only the main thread runs them. */
	private static final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<Runnable>();
	private static final Runnable DRAIN = new Runnable() {
		@Override
		public void run() {
			Runnable job;
			while ((job = pending.poll()) != null) {
				job.run();
			}
		}
	};

	private ProgressDialog dialog;

	private DialogUtil() {
	}

	public static DialogUtil instance() {
		return INSTANCE;
	}

	private static void run(Runnable job) {
		pending.add(job);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			DRAIN.run();
		} else {
			MAIN.post(DRAIN);
		}
	}

	public void showLoadingDialog(Context context, int resId) {
		showLoadingDialog(context, context.getString(resId));
	}

	public void showLoadingDialog(Context context, String message) {
		showLoadingDialog(context, message, false, false, null);
	}

	public void showLoadingDialog(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener listener) {
		showLoadingDialog(context, message, cancelable, false, listener);
	}

	public void showLoadingDialog(final Context context, final String message, final boolean cancelable,
			final boolean canceledOnTouchOutside, final DialogInterface.OnCancelListener listener) {
		run(new Runnable() {
			@Override
			public void run() {
				close();
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				ProgressDialog d = new ProgressDialog(context);
				d.setMessage(message);
				d.setIndeterminate(true);
				d.setCancelable(cancelable);
				d.setCanceledOnTouchOutside(canceledOnTouchOutside);
				d.setOnCancelListener(listener);
				dialog = d;
				open();
			}
		});
	}

	public void showDialog() {
		run(new Runnable() {
			@Override
			public void run() {
				open();
			}
		});
	}

	public static void dismissDialog() {
		run(new Runnable() {
			@Override
			public void run() {
				INSTANCE.close();
			}
		});
	}

	private void open() {
		if (dialog == null || dialog.isShowing()) {
			return;
		}
		Context context = dialog.getContext();
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			dialog = null;
			return;
		}
		try {
			dialog.show();
		} catch (RuntimeException e) {
			// The window of the screen is gone (or the context is no screen): nothing can show.
			dialog = null;
		}
	}

	private void close() {
		if (dialog == null) {
			return;
		}
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (RuntimeException e) {
			// The screen that held the dialog has already closed its window.
		}
		dialog = null;
	}
}
