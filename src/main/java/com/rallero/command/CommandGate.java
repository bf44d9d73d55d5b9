package com.rallero.command;

/**
 * Holds the worker while closed. A new gate is closed.
 */
public class CommandGate {

    private boolean mOpen;

    public synchronized void open() {
        mOpen = true;
        notifyAll();
    }

    public synchronized void close() {
        mOpen = false;
    }

    public synchronized boolean isOpen() {
        return mOpen;
    }

    /**
     * Returns at once when open, otherwise blocks until open() or an interrupt.
     */
    public synchronized void await() throws InterruptedException {
        while (!mOpen) {
            wait();
        }
    }
}
