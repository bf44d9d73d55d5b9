package com.rallero.ble.frame;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Queues the frames its filter accepts, in arrival order, until a waiting thread takes them.
 * Frames that arrive before nextResult() is called are kept.
 */
public class FrameCollector<T> {

    /**
     * 5 s: added to the 10 s a write may block, a command stays within the callers' 15 s limits.
     */
    private static final long DEFAULT_TIMEOUT_MS = 5000;

    private final FrameFilter<T> mFilter;
    private final BlockingQueue<T> mFrames = new LinkedBlockingQueue<>();

    public FrameCollector(FrameFilter<T> filter) {
        mFilter = filter;
    }

    public void processFrame(T frame) {
        if (mFilter.accept(frame)) {
            mFrames.offer(frame);
        }
    }

    /**
     * Waits up to the default time-out; null when no frame came.
     */
    public T nextResult() throws InterruptedException {
        return nextResult(DEFAULT_TIMEOUT_MS);
    }

    /**
     * Waits up to timeoutMs; null when no frame came.
     */
    public T nextResult(long timeoutMs) throws InterruptedException {
        return mFrames.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
