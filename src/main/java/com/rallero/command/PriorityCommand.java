/*
 * Pairs a command with its priority, a creation sequence number and a cancellation token whose
 * cancel listener calls the command's onCanceled.
 */
package com.rallero.command;

import java.util.concurrent.atomic.AtomicLong;

public class PriorityCommand implements Comparable<PriorityCommand> {

    private static final AtomicLong SEQ = new AtomicLong();

    private final Command command;
    private final int priority;
    private final long seq = SEQ.getAndIncrement();
    private final CancellationToken token;

    public PriorityCommand(Command command, int priority, CancellationToken token) {
        this.command = command;
        this.priority = priority;
        this.token = token;
        this.token.setOnCancelListener(command::onCanceled);
    }

    public PriorityCommand(Command command, int priority) {
        this(command, priority, new CancellationToken());
    }

    public Command command() {
        return command;
    }

    public CancellationToken token() {
        return token;
    }

    public void cancel() {
        token.cancel();
    }

    /**
     * Higher priority sorts first. Equal priorities sort by seq, so of two priority-0 tasks the
     * earlier-created one comes first. seq is fixed at construction, so a re-offered task keeps
     * its place.
     */
    @Override
    public int compareTo(PriorityCommand o) {
        int p = Integer.compare(o.priority, this.priority);
        return p != 0 ? p : Long.compare(this.seq, o.seq);
    }
}
