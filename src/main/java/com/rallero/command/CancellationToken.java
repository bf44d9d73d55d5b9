/*
 * Cancellation flag for one command, shared between the thread running it and whoever cancels it.
 * cancel runs the listener and then interrupts the recorded thread; once markCompleted is called,
 * cancel and throwIfCanceled do nothing.
 */
package com.rallero.command;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

public class CancellationToken {

    private final AtomicBoolean canceled = new AtomicBoolean(false);
    private final AtomicBoolean completed = new AtomicBoolean(false);

    private volatile Thread executingThread;
    private Runnable onCancelListener;

    public void setOnCancelListener(Runnable r) {
        this.onCancelListener = r;
    }

    public void setExecutingThread(Thread t) {
        this.executingThread = t;
    }

    public void cancel() {
        if (completed.get()) {
            return;
        }
        // The compare-and-set lets only the first of several concurrent cancel calls run the
        // listener and the interrupt.
        if (canceled.compareAndSet(false, true)) {
            Runnable listener = onCancelListener;
            if (listener != null) {
                listener.run();
            }
            Thread thread = executingThread;
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    public void markCompleted() {
        completed.set(true);
    }

    public boolean isCanceled() {
        return canceled.get();
    }

    public void throwIfCanceled() {
        // An interrupt of the current thread counts as cancellation too.
        if (!completed.get() && (canceled.get() || Thread.currentThread().isInterrupted())) {
            throw new CancellationException("Canceled");
        }
    }
}
