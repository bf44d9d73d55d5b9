/*
 * Runs submitted commands from a queue on one named worker thread. The worker takes each task,
 * waits at the gate until it is open, then runs serial commands itself and hands parallel ones to
 * a cached pool, tracking only those in running. Closing the gate holds tasks back without
 * dropping them. cancelAll cancels queued, gate-held and parallel running tasks, and shutdown also
 * stops the worker and the pool.
 */
package com.rallero.command;

import com.rallero.log.Logger;

import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class CommandExecutor {

    private static final String TAG = "CmdExecutor";

    private final String name;

    private final CommandGate gate = new CommandGate();
    private final CommandQueue queue = new CommandQueue();

    /**
     * Holds only parallel tasks; a serial command running on the worker is never listed here.
     */
    private final Map<PriorityCommand, Future<?>> running = new ConcurrentHashMap<>();
    private final ExecutorService parallelPool = Executors.newCachedThreadPool();

    private final Thread worker;
    private volatile boolean runningFlag = true;
    /**
     * The task that has left the queue and is waiting at the gate, or null.
     */
    private volatile PriorityCommand awaiting;

    // ========================
    // 构造：name 用来区分不同线程
    // ========================
    public CommandExecutor(String name) {
        this.name = name;
        log("executor started");

        worker = new Thread(this::loop, "command-worker-" + name);
        worker.start();
    }

    // ========================
    // 门控制
    // ========================
    public void openGate() {
        log("openGate");
        gate.open();
    }

    public void closeGate() {
        log("closeGate queueSize=" + queue.size());
        gate.close();
    }

    // ========================
    // 提交命令
    // ========================
    public PriorityCommand submit(Command cmd) {
        return submit(cmd, 0);
    }

    /**
     * The returned task lets a caller cancel this one command through its token.
     */
    public PriorityCommand submit(Command cmd, int priority) {
        PriorityCommand task = new PriorityCommand(cmd, priority);
        queue.offer(task);
        log("enqueue cmd priority=" + priority + " parallel=" + cmd.parallel());
        return task;
    }

    // ========================
    // 全取消（队列 + 执行中）
    // ========================
    public void cancelAll() {
        log("cancelAll");

        // 1. 取消队列
        for (PriorityCommand task : queue.snapshot()) {
            task.token().cancel();
        }
        // Tokens are canceled before the clear, so a task the worker takes between snapshot and
        // clear is still skipped as canceled.
        queue.clear();
        // Cancels the task held at the gate; when the gate opens, runSafe sees the canceled token
        // and skips it.
        PriorityCommand held = awaiting;
        if (held != null) {
            held.token().cancel();
        }

        // 2. 取消执行中
        cancelRunning();
    }

    // ========================
    // 关闭执行器
    // ========================
    public void shutdown() {
        log("executor shutdown");

        cancelAll();
        // The flag is cleared before the interrupt, so the woken loop exits instead of waiting
        // again.
        runningFlag = false;
        worker.interrupt();
        parallelPool.shutdownNow();
    }

    // ========================
    // 内部日志（带 name）
    // ========================
    private void log(String msg) {
        Logger.d(TAG, "[" + name + "] " + msg);
    }

    private void logError(String msg, Throwable t) {
        Logger.e(TAG, "[" + name + "] " + msg, t);
    }

    // ========================
    // 主循环（运行在 worker 线程）
    // ========================
    private void loop() {
        while (runningFlag) {
            try {
                PriorityCommand task = queue.take();

                // Tasks canceled while queued are dropped here without running.
                if (task.token().isCanceled()) {
                    continue;
                }

                // This blocks while the gate is closed. The task has already left the queue, so
                // cancelAll reaches it through awaiting instead of the snapshot. It runs once the
                // gate opens unless its own token was canceled.
                awaiting = task;
                gate.await();
                awaiting = null;

                if (task.command().parallel()) {
                    log("run parallel cmd");

                    // Entered in running before the pool starts it, so the remove in runSafe's
                    // finally always follows the put.
                    FutureTask<?> future = new FutureTask<>(() -> runSafe(task), null);
                    running.put(task, future);
                    parallelPool.execute(future);
                } else {
                    log("run serial cmd");
                    runSafe(task);
                }
            } catch (InterruptedException e) {
                // The interrupt is not restored, so a cancel that reaches the worker after its
                // task ended does not make every later wait throw; a task held at the gate goes
                // back to the queue. The loop ends only once runningFlag is false.
                PriorityCommand held = awaiting;
                awaiting = null;
                if (held != null) {
                    queue.offer(held);
                }
            }
        }
    }

    // ========================
    // 安全执行（异常不影响线程）
    // ========================
    private void runSafe(PriorityCommand task) {
        try {
            task.token().throwIfCanceled();
            // The gate may have closed since await returned, or while a parallel task waited for a
            // pool thread; such a task is canceled rather than run.
            if (!gate.isOpen()) {
                task.token().cancel();
                throw new CancellationException();
            }

            task.command().execute(task.token());
        } catch (CancellationException e) {
            // 正常取消
        } catch (Exception e) {
            logError("command error: " + e.getMessage(), e);
        } finally {
            // Marking completed makes later cancel calls no-ops, so cancelRunning cannot interrupt
            // a thread that has moved on.
            task.token().markCompleted();
            running.remove(task);
            Thread.interrupted(); // 清中断状态
        }
    }

    // ========================
    // 取消正在执行的任务
    // ========================
    private void cancelRunning() {
        log("cancelRunning size=" + running.size());

        for (Map.Entry<PriorityCommand, Future<?>> e : running.entrySet()) {
            e.getKey().token().cancel();
            // token.cancel calls onCanceled and interrupts the thread; cancel(true) also stops a
            // future the pool has not started yet.
            e.getValue().cancel(true);
        }
        running.clear();
    }
}
