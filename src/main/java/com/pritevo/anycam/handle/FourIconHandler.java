/*
 * Receives the four actions of a four-icon control bar, with names shared by FiveIconHandler.
 */
package com.pritevo.anycam.handle;

public interface FourIconHandler {
    void takephoto();
    void record();
    void listen();
    void fullscreen();
}
