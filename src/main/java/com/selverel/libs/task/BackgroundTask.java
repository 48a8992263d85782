/*
 * Tracks a task's life in three volatile fields (status, cancelled, worker) that the calling, pool
 * and main threads all read. cancel() only raises the flag and may interrupt the worker, and every
 * later step checks isCancelled(). A sub-task also counts as cancelled when its parent chain is.
 */
package com.selverel.libs.task;

import android.os.Handler;
import android.os.Looper;

import com.selverel.libs.threading.pool.ThreadPools;

/**
 * A task in the manner of AsyncTask: execute() calls onPreExecute on the calling thread, runs
 * doInBackground on the shared pool, then onPostExecute (or onCancelled, once cancelled) on the
 * main thread. executeAsSubTask runs doInBackground at once on the calling thread, as part of a
 * parent task whose cancellation it shares; getSubed() gives that result.
 */
public abstract class BackgroundTask<Param, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled;
    /**
     * Non-null only while the pool thread runs this task, so cancel() has a thread to interrupt
     * just then.
     */
    private volatile Thread worker;
    private BackgroundTask<?, ?> parent;
    private Result subed;

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public final BackgroundTask<Param, Result> execute() {
        if (status != Status.PENDING) {
            throw new IllegalStateException("task already started");
        }
        status = Status.RUNNING;
        onPreExecute();
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                worker = Thread.currentThread();
                Object value = null;
                try {
                    // A task cancelled before the pool reaches it skips doInBackground; the result
                    // stays null and onCancelled runs instead.
                    if (!isCancelled()) {
                        value = doInBackground();
                    }
                } finally {
                    worker = null;
                    // Clears any interrupt left by cancel(true), since the pool hands this thread
                    // on to later tasks.
                    Thread.interrupted();
                }
                @SuppressWarnings("unchecked")
                final Result result = (Result) value;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, so a cancel that lands after
                        // doInBackground returned still gives onCancelled, not onPostExecute.
                        if (isCancelled()) {
                            onCancelled();
                        } else {
                            onPostExecute(result);
                        }
                        // Set only after the callback, so until then cancel() still returns true.
                        status = Status.FINISHED;
                    }
                });
            }
        });
        return this;
    }

    @SuppressWarnings("unchecked")
    public final void executeAsSubTask(BackgroundTask<?, ?> parent) {
        this.parent = parent;
        status = Status.RUNNING;
        subed = (Result) doInBackground();
        status = Status.FINISHED;
    }

    public final Result getSubed() {
        return subed;
    }

    /**
     * Returns false only once FINISHED; a PENDING task can be cancelled, and a later execute()
     * then skips the work and calls onCancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (status == Status.FINISHED) {
            return false;
        }
        cancelled = true;
        Thread thread = worker;
        if (mayInterruptIfRunning && thread != null) {
            thread.interrupt();
        }
        return true;
    }

    public final boolean isCancelled() {
        // Follows parents upward, so cancelling any ancestor cancels every sub-task beneath it.
        return cancelled || (parent != null && parent.isCancelled());
    }

    public final Status getStatus() {
        return status;
    }
}
