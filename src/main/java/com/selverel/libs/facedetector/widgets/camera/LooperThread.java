/*
 * Runs a dedicated background thread with its own Android Looper and exposes it as an Executor.
 * Work can be posted to it asynchronously with execute, or run on it and waited for with
 * executeSync. start must be called first. It launches the thread, which prepares the looper,
 * creates the handler and then completes a ready task that start blocks on, so mLooper and
 * mHandler are set before start returns. quit, close and finalize all funnel into one quit guarded
 * by mDestroyed.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;


public class LooperThread implements Closeable, Executor {

    private android.os.Looper mLooper;

    private android.os.Handler mHandler;

    /**
     * Completed on the looper thread once mLooper and mHandler are assigned; start waits on it as
     * a one-shot readiness signal.
     */
    private java.util.concurrent.FutureTask<Boolean> mReadyTask;

    private Thread mThread;

    /**
     * Set by the first quit so later calls from quit, close or finalize do not quit the looper a
     * second time.
     */
    private boolean mDestroyed = false;

    public boolean start() {
        mReadyTask = new java.util.concurrent.FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return true;
            }
        });

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                beginLooper();
            }
        }, "LooperThread");
        mThread.start();
        boolean isLooperSetUp = false;
        // Waits for the ready task. An interrupt restores the interrupt flag and retries, while an
        // execution failure leaves isLooperSetUp false so the exception below is thrown.
        while (true) {
            try {
                isLooperSetUp = mReadyTask.get();
                break;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                break;
            }
        }

        if (!isLooperSetUp) {
            throw new RuntimeException("Could not start looper thread");
        }

        return isLooperSetUp;
    }

    final void beginLooper() {
        Looper.prepare();
        mLooper = Looper.myLooper();
        mHandler = new Handler(mLooper);
        // Running the ready task here, after the handler exists and before loop() blocks, is what
        // releases start(); placed after loop() it would not run until the looper quits.
        mReadyTask.run();
        Looper.loop();
    }

    public void quit() {
        if (!mDestroyed) {
            mLooper.quit();
            mDestroyed = true;
        }
    }

    @Override
    public void execute(Runnable command) {
        mHandler.post(command);
    }

    public boolean isMyThread() {
        boolean isMyThread = false;
        if (mThread == null) {
            isMyThread = false;
        } else {
            if (Thread.currentThread().equals(mThread)) {
                isMyThread = true;
            }
        }

        return isMyThread;
    }

    public void executeSync(final Runnable runnable) {
        // On the looper thread itself the runnable runs inline, because posting to its own queue
        // and then blocking on the result would never finish.
        if (isMyThread()) {
            runnable.run();
        } else {
            java.util.concurrent.FutureTask<Void> task = new java.util.concurrent.FutureTask<Void>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    runnable.run();
                    return null;
                }
            });
            execute(task);

            // Blocks until the posted task has run on the looper thread; an exception thrown by
            // the runnable surfaces here wrapped in a RuntimeException.
            while (true) {
                try {
                    task.get();
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        quit();
    }

    @Override
    public void close() {
        quit();
    }

}
