package com.rallero.command;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Pending commands in PriorityCommand order: higher priority first, then submission order.
 */
public class CommandQueue {

    private final PriorityBlockingQueue<PriorityCommand> mQueue = new PriorityBlockingQueue<>();

    public void offer(PriorityCommand command) {
        mQueue.offer(command);
    }

    /**
     * Blocks until a command is queued.
     */
    public PriorityCommand take() throws InterruptedException {
        return mQueue.take();
    }

    public int size() {
        return mQueue.size();
    }

    /**
     * A copy, in no particular order, that later changes to the queue do not affect.
     */
    public List<PriorityCommand> snapshot() {
        return new ArrayList<>(mQueue);
    }

    public void clear() {
        mQueue.clear();
    }
}
