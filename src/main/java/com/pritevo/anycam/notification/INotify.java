/*
 * Declares three no-argument void methods, init, notifyUser and stopNotify.
 */
package com.pritevo.anycam.notification;

public interface INotify {
	public void init();
	public void notifyUser();
	public void stopNotify();
}
