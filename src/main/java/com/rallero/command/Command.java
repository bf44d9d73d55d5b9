/*
 * Unit of work run by CommandExecutor, either serially or in parallel.
 */
package com.rallero.command;

public interface Command {

    void execute(CancellationToken token) throws Exception;

    boolean parallel();

    void onCanceled();
}
