package com.rallero.ble.frame;

/**
 * Passes frames whose data has at least the given number of bytes, so later filters in an and()
 * chain can read a header without a length check.
 */
public class MinLengthFilter implements FrameFilter<Frame> {

    private final int mMinLength;

    public MinLengthFilter(int minLength) {
        mMinLength = minLength;
    }

    @Override
    public boolean accept(Frame frame) {
        byte[] data = frame.getData();
        return data != null && data.length >= mMinLength;
    }
}
