/*
 * Receives clicks on a title bar's left and right buttons.
 */
package com.pritevo.anycam.handle;

public interface TitleBarHandler {
    void ClickLeft();
    void ClickRight();
}
