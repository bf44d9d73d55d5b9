package com.rallero.ble.frame;

import java.util.LinkedList;

/**
 * A predicate over frames; and() and or() build composites that check their filters in order and
 * stop early.
 */
@FunctionalInterface
public interface FrameFilter<T> {

    /**
     * Check whether the frame should be passed through.
     */
    boolean accept(T frame);

    /**
     * Creates a filter that is the logical and of this filter and another.
     * The filter returns {@code true} when both filters return {@code true}.
     *
     * @param other a filter to combine with this one.
     * @return this filter if {@code other} is null, otherwise the combined filter.
     */
    default FrameFilter<T> and(FrameFilter<T> other) {
        if (other == null) return this;
        return new FrameFilterAnd<>(this, other);
    }

    /**
     * Creates a filter that is the logical or of this filter and another.
     * The filter returns {@code true} when either filter returns {@code true}.
     *
     * @param other a filter to combine with this one.
     * @return this filter if {@code other} is null, otherwise the combined filter.
     */
    default FrameFilter<T> or(FrameFilter<T> other) {
        if (other == null) return this;
        return new FrameFilterOr<>(this, other);
    }

    /**
     * and() on this composite appends to it in place, so every holder of this instance sees the
     * added filter.
     */
    class FrameFilterAnd<T> implements FrameFilter<T> {

        private final LinkedList<FrameFilter<T>> mFilters = new LinkedList<>();

        FrameFilterAnd(FrameFilter<T> frame0, FrameFilter<T> frame1) {
            mFilters.add(frame0);
            mFilters.add(frame1);
        }

        /**
         * Check whether the frame should be passed through.
         *
         * @param frame the frame to filter.
         */
        @Override
        public boolean accept(T frame) {
            // Stops at the first rejecting filter; later filters are not called.
            for (FrameFilter<T> filter : mFilters) {
                if (!filter.accept(frame)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * {@inheritDoc}
         * <p>
         * {@code filter.and(filter1).and(filter2)} will always return false
         * if filter1 or filter2 always return false.
         *
         * @param filter a filter to add to this one.
         * @return this filter.
         */
        @Override
        public FrameFilter<T> and(FrameFilter<T> filter) {
            // So a.and(b).and(c) gives one FrameFilterAnd holding a, b and c, not nested ones.
            if (filter == null) return this;
            mFilters.add(filter);
            return this;
        }
    }

    /**
     * or() appends in place like FrameFilterAnd.and(); and() here still wraps this in a new
     * FrameFilterAnd.
     */
    class FrameFilterOr<T> implements FrameFilter<T> {

        private final LinkedList<FrameFilter<T>> mFilters = new LinkedList<>();

        FrameFilterOr(FrameFilter<T> frame0, FrameFilter<T> frame1) {
            mFilters.add(frame0);
            mFilters.add(frame1);
        }

        @Override
        public boolean accept(T frame) {
            // Returns on the first accepting filter; later filters are not called.
            for (FrameFilter<T> filter : mFilters) {
                if (filter.accept(frame)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * {@inheritDoc}
         * <p>
         * {@code filter.or(filter1).or(filter2)} will always return true
         * if filter1 or filter2 always return true.
         *
         * @param filter a filter to add to this one.
         * @return this filter.
         */
        @Override
        public FrameFilter<T> or(FrameFilter<T> filter) {
            if (filter == null) return this;
            mFilters.add(filter);
            return this;
        }
    }
}
