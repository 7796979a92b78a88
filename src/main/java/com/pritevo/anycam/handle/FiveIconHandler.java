/*
 * Receives actions from a five-icon control bar, adding speaking, touch release and paired zoom,
 * focus and iris steps to the four-icon set.
 */
package com.pritevo.anycam.handle;

public interface FiveIconHandler {
    void takephoto();
    void record();
    void speaking();
    void listen();
    void fullscreen();
    void onTouchActionUp();

    void zoom_inc();
    void zoom_dec();

    void focus_increase();
    void focus_decrease();

    void iris_inc();
    void iris_dec();

}
