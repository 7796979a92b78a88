/*
 * Callback run when a delay ends; EndOfDelay is its only method.
 */
package com.pritevo.anycam.handle;

public interface DelayCallback {
    void EndOfDelay();
}
