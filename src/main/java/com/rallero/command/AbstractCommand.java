/*
 * Base for commands: execute wraps doExecute so the token knows which thread to interrupt. It
 * stops early if the token is already canceled and treats CancellationException as a normal end,
 * while other exceptions reach the caller.
 */
package com.rallero.command;

import java.util.concurrent.CancellationException;

public abstract class AbstractCommand implements Command {

    @Override
    public final void execute(CancellationToken token) throws Exception {
        try {
            token.setExecutingThread(Thread.currentThread());
            token.throwIfCanceled();
            doExecute(token);
        } catch (CancellationException ignored) {

        } finally {
            token.setExecutingThread(null);
        }
    }

    protected abstract void doExecute(CancellationToken cancellationToken) throws Exception;

    @Override
    public boolean parallel() {
        return false;
    }

    @Override
    public void onCanceled() {
    }
}
