/*
 * Defines an asynchronous result callback with optional progress reports. wrap() returns a
 * WrapCallback that forwards at most one final result, either onSuccess or onError, and passes
 * every progress update through.
 */
package com.rallero.ble;

import java.util.concurrent.atomic.AtomicBoolean;

public interface Callback<T> {

    default void onProgress(int progress) {
    }

    void onSuccess(T data);

    void onError(Throwable throwable);

    default WrapCallback<T> wrap() {
        return new WrapCallback<>(this);
    }

    class WrapCallback<T> implements Callback<T> {

        private final Callback<T> callback;

        /**
         * Shared by onSuccess and onError: the first compareAndSet to win delivers its result, and
         * any later final call from any thread is dropped.
         */
        private final AtomicBoolean called = new AtomicBoolean(false);

        public WrapCallback(Callback<T> callback) {
            this.callback = callback;
        }

        @Override
        public final void onSuccess(T data) {
            if (called.compareAndSet(false, true)) {
                callback.onSuccess(data);
            }
        }

        @Override
        public final void onError(Throwable throwable) {
            if (called.compareAndSet(false, true)) {
                callback.onError(throwable);
            }
        }

        @Override
        public void onProgress(int progress) {
            callback.onProgress(progress);
        }

        @Override
        public WrapCallback<T> wrap() {
            return this;
        }
    }
}
