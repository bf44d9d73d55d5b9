package com.rallero.ble.frame;

/**
 * Called for every frame its filter accepts, on the thread that delivers the frame.
 */
public abstract class FrameListener<T> {

    private final FrameFilter<T> mFilter;

    public FrameListener(FrameFilter<T> filter) {
        mFilter = filter;
    }

    public void processFrame(T frame) {
        if (mFilter.accept(frame)) {
            onFrame(frame);
        }
    }

    public abstract void onFrame(T frame);
}
