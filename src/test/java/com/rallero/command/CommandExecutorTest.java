/*
 * Checks CommandExecutor's gate, its priority order, and that its worker survives stray
 * interrupts. Commands built by record add their name to a shared synchronized list and count down
 * a latch of four, so each test waits for exactly four recorded runs. The second test finds the
 * worker thread by its name, command-worker- plus the executor name, and interrupts it while it is
 * WAITING.
 */
package com.rallero.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obreren.ai.app.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommandExecutorTest {

    /**
     * Synchronized because the worker thread appends while the test thread reads.
     */
    private final List<String> order = Collections.synchronizedList(new ArrayList<>());
    private final CountDownLatch done = new CountDownLatch(4);

    private Command record(String name) {
        return new AbstractCommand() {
            @Override
            protected void doExecute(CancellationToken token) {
                order.add(name);
                done.countDown();
            }
        };
    }

    @Test
    public void queuedCommandsWaitForTheGateThenRunByPriority() throws Exception {
        CommandExecutor executor = new CommandExecutor("test");
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        executor.openGate();
        // Keeps the worker busy so the next four are all queued before any is taken.
        executor.submit(new AbstractCommand() {
            @Override
            protected void doExecute(CancellationToken token) throws Exception {
                busy.countDown();
                release.await();
            }
        });
        // Waits until the blocker is running, so the next four stay queued instead of being taken
        // one by one.
        assertTrue(busy.await(5, TimeUnit.SECONDS));
        executor.submit(record("b"), 0);
        executor.submit(record("c"), 5);
        executor.submit(record("d"), 1);
        executor.submit(record("e"), 0);

        // With the gate closed, releasing the blocker must not let any queued command start; the
        // 300 ms wait shows that none ran.
        executor.closeGate();
        release.countDown();
        assertFalse(done.await(300, TimeUnit.MILLISECONDS));
        assertTrue(order.isEmpty());

        executor.openGate();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Higher priority runs first and ties keep submit order: c at 5, d at 1, then b and e at
        // 0.
        assertEquals(Arrays.asList("c", "d", "b", "e"), order);
        executor.shutdown();
    }

    /**
     * Sleeps first so the worker reaches its wait, polls until it is WAITING, interrupts it, then
     * gives it 100 ms to react before the caller goes on.
     */
    private static void interruptWhenWaiting(Thread worker) throws InterruptedException {
        Thread.sleep(100);
        Screens.waitFor(() -> worker.getState() == Thread.State.WAITING, 5000);
        worker.interrupt();
        Thread.sleep(100);
    }

    /**
     * A cancel's interrupt that reaches the worker after its task ended, while it waits for the
     * next command or at the closed gate, loses neither the worker nor the held command.
     */
    @Test
    public void aLateCancelInterruptDoesNotStopTheWorker() throws Exception {
        // A unique name keeps this worker apart from workers of earlier executors still alive in
        // the JVM.
        String name = "late" + System.nanoTime();
        CommandExecutor executor = new CommandExecutor(name);
        Thread worker = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("command-worker-" + name)).findFirst().get();
        executor.openGate();
        // Interrupts the idle worker before any command exists; a and b must still run, in order,
        // afterward.
        interruptWhenWaiting(worker);
        executor.submit(record("a"));
        executor.submit(record("b"));
        Screens.waitFor(() -> order.size() == 2, 5000);
        assertEquals(Arrays.asList("a", "b"), order);

        executor.closeGate();
        executor.submit(record("c"));
        executor.submit(record("d"));
        // Interrupts the worker while c and d are held at the closed gate; opening the gate must
        // still run both.
        interruptWhenWaiting(worker);
        executor.openGate();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        executor.shutdown();
    }
}
